/*
 * Detects a shake from sensor events and triggers the back action when the listener's activity is
 * Home. A reading counts as a direction change when its summed axes differ by more than MIN_FORCE
 * from the last counted reading. Three changes, each within 400 ms of the previous one and all
 * within 600 ms of the first, make a shake.
 */
package net.lordarel.app_43249.moroconnect;

import android.app.Activity;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

import net.lordarel.app_43249.home.Home;

public class MoroConnectSensorListener implements SensorEventListener {
    
    private static final int MIN_FORCE                              = 6;
    private static final int MIN_DIRECTION_CHANGE                   = 3;
    private static final int MAX_PAUSE_BETHWEEN_DIRECTION_CHANGE    = 400; // milliseconds
    private static final int MAX_TOTAL_DURATION_OF_SHAKE            = 600; // milliseconds
    
    private long mFirstDirectionChangeTime = 0;
    private int mDirectionChangeCount = 0;
    private long mLastDirectionChangeTime;
    
    private float lastX = 0.0f;
    private float lastY = 0.0f;
    private float lastZ = 0.0f;
    
    private Activity activity;

    public MoroConnectSensorListener (Activity activity) {
        this.activity = activity;
    }
    
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    public void onSensorChanged(SensorEvent event) {
        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];
        
        // Example: with lastX, lastY and lastZ at 0, a reading of 9.8, 0, 0 gives 9.8, which
        // passes the threshold of 6.
        float totalForce = Math.abs(x + y + z - lastX - lastY - lastZ);
        
        if (totalForce > MIN_FORCE) {
            long now = System.currentTimeMillis();
            
            // A zero start time means no shake is in progress; setting both times to now lets the
            // first change count with a gap of zero.
            if (mFirstDirectionChangeTime == 0) {
                mFirstDirectionChangeTime = now;
                mLastDirectionChangeTime = now;
            }
            
            long lastChangeWasAgo = now - mLastDirectionChangeTime;
            if (lastChangeWasAgo < MAX_PAUSE_BETHWEEN_DIRECTION_CHANGE) {
                mLastDirectionChangeTime = now;
                mDirectionChangeCount++;
                lastX = x;
                lastY = y;
                lastZ = z;
                
                // Changes at 0, 200 and 400 ms reach a count of 3 within 400 ms and fire. At 0,
                // 350 and 700 ms the total of 700 exceeds 600, so nothing fires and the same start
                // time is kept until a 400 ms gap resets it.
                if (mDirectionChangeCount >= MIN_DIRECTION_CHANGE) {
                    long totalDuration = now - mFirstDirectionChangeTime;
                    if (totalDuration < MAX_TOTAL_DURATION_OF_SHAKE) {
                        // Shake detected: go back from the home screen
                        if (activity instanceof Home)
                            activity.onBackPressed();
                        this.resetShakeParameters();
                    }
                }
            } else {
                this.resetShakeParameters();
            }
        }
    }
    
    /**
     * Zeroing lastX, lastY and lastZ means the next reading is compared against zero.
     */
    private void resetShakeParameters() {
        mFirstDirectionChangeTime = 0;
        mDirectionChangeCount = 0;
        mLastDirectionChangeTime = 0;
        lastX = 0;
        lastY = 0;
        lastZ = 0;
    }

}
