/*
 * Drives the camera preview's motion controller through Robolectric's shadow sensor manager. A
 * fake accelerometer is registered and the singleton controller is resumed before any reading is
 * sent. Readings are then pushed with pauses between them, while a counter records each focus
 * request. The order matters: lockFocus comes before the second batch, and onPause ends the test
 * after the last reading.
 */
package com.lorvelia.core;

import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.calvatia.physical.AppTest;
import com.lorvelia.core.helper.SensorController;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** core.helper.SensorController, which the camera preview uses: a phone moved and then held still asks to focus. */
public class SensorControllerTest extends AppTest {

    @Test
    public void stillAfterMovingAsksToFocusUnlessFocusIsLocked() throws Exception {
        SensorManager manager = RuntimeEnvironment.getApplication().getSystemService(SensorManager.class);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        ShadowSensorManager sensors = shadowOf(manager);
        sensors.addSensor(accelerometer);
        SensorController controller = SensorController.getInstance();
        // A one-element array lets the lambda increment a count that a captured local could not
        // reassign.
        int[] focus = {0};
        controller.setCameraFocusListener(() -> focus[0]++);
        controller.onResume();

        // A still reading, then a jump of 5 on x, then the same reading held. Being moved and then
        // held is expected to produce exactly one focus request.
        float[][] readings = {{0, 0, 9}, {5, 0, 9}, {5, 0, 9}};
        for (float[] reading : readings) {
            // Spaces the readings 100 ms apart in real time instead of delivering them in one
            // instant.
            Thread.sleep(100);
            sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(reading).build());
        }
        assertEquals(1, focus[0]);

        // With focus locked, a jump back to the first reading followed by a hold leaves the count
        // at 1.
        controller.lockFocus();
        for (float[] reading : new float[][]{{0, 0, 9}, {0, 0, 9}}) {
            Thread.sleep(100);
            sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(reading).build());
        }
        assertEquals(1, focus[0]);
        controller.onPause();
    }
}
