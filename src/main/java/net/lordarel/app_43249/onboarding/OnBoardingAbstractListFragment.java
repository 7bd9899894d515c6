/*
 * Builds the shared layout for onboarding list screens: a header holding an icon bitmap, a themed
 * text area with title and body text, and a wide app image, added as the first row of a parallax
 * list. Subclasses supply the icon drawable and both texts through the three abstract methods,
 * which onCreateView calls while building the header. The wide image goes into the parallax
 * background when Debug.PARALLAX_ENABLED is set, otherwise into an image view inside the header.
 * onCreateView also fills the inherited view, progress and lv fields for the base list fragment.
 */
package net.lordarel.app_43249.onboarding;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.lordarel.app_43249.R;
import net.lordarel.config.ThemeManager;
import net.lordarel.framework.AbstractListFragment;
import net.lordarel.helpers.Debug;
import net.lordarel.helpers.UrlUtils;
import net.lordarel.helpers.Utils;
import net.lordarel.helpers.ViewBuilder;
import net.lordarel.views.ParallaxListView;
import net.lordarel.views.ProgressView;
import net.lordarel.views.ThreadedImageView;

abstract class OnBoardingAbstractListFragment extends AbstractListFragment {

	static final String TAG_ONBOARD_ABS_LIST = OnBoardingAbstractListFragment.class.getName();

	RelativeLayout headerView;
	ParallaxListView parallaxLv;

	abstract int getHeaderXmlResId();
	abstract String getTitleInstructions();
	abstract String getBodyInstructions();
	
	public OnBoardingAbstractListFragment() {
		// The instance is kept across activity recreation, but onCreateView still runs again and
		// rebuilds headerView and parallaxLv each time.
		setRetainInstance(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		

		// Inflated with no parent because it is later added as a list header rather than placed in
		// a container.
		headerView = (RelativeLayout) LayoutInflater.from(getActivity()).inflate(R.layout.onboarding_common_header, null);

		ImageView header = (ImageView) headerView.findViewById(R.id.onboard_header_image);
		Bitmap bm = BitmapFactory.decodeResource(getResources(), getHeaderXmlResId());
		header.setImageBitmap(bm);
		
		RelativeLayout textContainer = (RelativeLayout) headerView.findViewById(R.id.onboard_header_bottom);
		textContainer.setBackgroundColor(ThemeManager.get().getColor(R.string.K_TABLE_BACKGROUND_COLOR));
		
		TextView lTitle = (TextView)headerView.findViewById(R.id.onboard_header_title);
		ViewBuilder.onboardingTitle(lTitle, getTitleInstructions());

		TextView body = (TextView) headerView.findViewById(R.id.onboard_header_body);
		ViewBuilder.onboardingMessage(body, getBodyInstructions()); 
		
		
		
		view = inflater.inflate(R.layout.list_parallax, container, false);
		progress = (ProgressView) view.findViewById(R.id.progress_component_large);
		progress.setVisibility(View.GONE);

		parallaxLv = (ParallaxListView) view.findViewById(R.id.parallax_list);

		final int width = Utils.getDeviceWidth();
		// The image is requested 100 px shorter than it is wide, e.g. 1080 wide gives 1080x980.
		final String url = confMan.getApplicationImageUrl(width, width-100);
		
		// Negative padding of a quarter of the width crops the image top and bottom, e.g. width
		// 1080 gives -270 on each side.
		int topPadding = -(width/4);
		int bottomPadding = -(width/4);
		if(Debug.PARALLAX_ENABLED)
		{
			parallaxLv.getParallaxImage().init(null, null, width, width-100, false);
			parallaxLv.getParallaxImage().setImageUrl(UrlUtils.changeScaleType(url, "spng"));
			parallaxLv.setViewOffset(50);
			// The parallax offset is the positive quarter width, e.g. 270 for width 1080.
			parallaxLv.setParallaxImageOffset(-topPadding);
			parallaxLv.setTint(128);
		}
		else
		{
			ThreadedImageView image = (ThreadedImageView) headerView.findViewById(R.id.threaded_image_view);
			image.init(null, null, null, null, false);
			image.setImageUrl(UrlUtils.changeScaleType(url, "spng"));
			image.getImageView().setPadding(0, topPadding, 0, bottomPadding);
			
			int imageOffset = -Utils.pix(125);
			
			// Net offset is -125 + 20 = -105 in Utils.pix units, which pulls the header icon up
			// over the image.
			imageOffset += Utils.pix(20);
			
			((RelativeLayout.LayoutParams)header.getLayoutParams()).setMargins(0, imageOffset, 0, 0);
		}
		
		lv = ViewBuilder.listView(parallaxLv.getListView(), null, null, hasBackgroundImage(), false);
		lv.setDividerHeight(0);
		// The header takes list position 0, so click positions on real rows start at 1.
		lv.addHeaderView(headerView, null, true);

		return view;
	}
}
