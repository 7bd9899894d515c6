package net.lordarel.testing;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

import org.junit.runner.Description;
import org.junit.runner.RunWith;
import org.junit.runner.notification.RunListener;
import org.junit.runner.notification.RunNotifier;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric's runner, with the stub server shared by every test class (see SharedStubServer).
 */
public class AppTestRunner extends RobolectricTestRunner {

	private static final Set<RunNotifier> watched = Collections.newSetFromMap(new WeakHashMap<RunNotifier, Boolean>());

	public AppTestRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquirePackage("stubserver.")
				.doNotAcquireClass(SharedStubServer.class.getName())
				.build();
	}

	/**
	 * A test class of another runner starts its own server on the app's port: the shared one
	 * makes way for it, and the next class of this runner starts it again.
	 */
	@Override
	public void run(RunNotifier notifier) {
		synchronized (watched) {
			if (watched.add(notifier)) {
				notifier.addListener(new RunListener() {
					@Override
					public void testSuiteStarted(Description description) {
						Class<?> test = description.getTestClass();
						RunWith runWith = test == null ? null : test.getAnnotation(RunWith.class);
						if (test != null && (runWith == null || runWith.value() != AppTestRunner.class))
							SharedStubServer.release();
					}
				});
			}
		}
		super.run(notifier);
	}
}
