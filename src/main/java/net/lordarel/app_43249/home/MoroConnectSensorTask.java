/*
 * Listens to the default accelerometer through a MoroConnectSensorListener, but only when the
 * inherited isMoroConnect flag is set. execute creates sensorMgr and sensorListener and registers
 * the listener, pause detaches it, and resume attaches it again. Both fields are set only in
 * execute, so execute must run before pause or resume.
 */
package net.lordarel.app_43249.home;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import net.lordarel.app_43249.moroconnect.MoroConnectSensorListener;
import net.lordarel.framework.AbstractActivityII;

class MoroConnectSensorTask extends HomeTaskAbstract {

	static final String TAG = MoroConnectSensorTask.class.getName();
	
	private SensorManager sensorMgr;
	private MoroConnectSensorListener sensorListener;
	
	MoroConnectSensorTask(AbstractActivityII activity) {
		super(activity);
	}

	@Override
	public void execute() {
		if (isMoroConnect) {
			sensorMgr = (SensorManager)activity.getSystemService(Context.SENSOR_SERVICE);
			sensorListener = new MoroConnectSensorListener(activity);
	        sensorMgr.registerListener(sensorListener, sensorMgr.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
		}
	}
	
	@Override
	public void pause() {
		if (isMoroConnect) {
			sensorMgr.unregisterListener(sensorListener);
		}
	}
	
	@Override
	public void resume() {
		if (isMoroConnect) {
			// Detaching first means resume starts with the listener unregistered, whether or not
			// pause ran before it.
			sensorMgr.unregisterListener(sensorListener);
			boolean accelSupported = sensorMgr.registerListener(sensorListener, 
					sensorMgr.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), 
					SensorManager.SENSOR_DELAY_NORMAL);
	        // registerListener returns false when it can't register the listener, for example when
	        // getDefaultSensor found no accelerometer.
	        if (!accelSupported) {
	        	// No accelerometer!
	        	sensorMgr.unregisterListener(sensorListener);
	        }
		}
	}
}
