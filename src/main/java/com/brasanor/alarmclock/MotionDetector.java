/*
 * Turns the first two values of each sensor event into a tilt state of 1, 2 or 3.
 */
package com.brasanor.alarmclock;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

//运动监测类
class MotionDetector implements SensorEventListener{

	/**
	 * Static, so every instance and getState caller share the last value written by any detector;
	 * it starts at 1.
	 */
	public static int state = 1;
	public int getState(){
		return state;
	}
	
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		
	}

	public void onSensorChanged(SensorEvent event) {
		float sX = event.values[0];
		float sY = event.values[1];
		float sZ = event.values[2];
		// Below Y 2, X above 1 gives 2 and X below -1 gives 3. From Y 2 up to 4, X must pass 6 or
		// -6. At Y 4 or more the state is always 1. For example, X 3 and Y 3 give 1.
		if(sY < 2){			
			if(sX >1){			
				state = 2;
			}else if(sX < -1){			
				state = 3;
			}else{
				state = 1;				
			}		
		}else if(sY < 4){
			if(sX > 6){
				state = 2;
			}else if(sX < -6){
				state = 3;
			}else{
				state = 1;
			}
			
		}else{
			state = 1;
		}		
	}
	
	
}
