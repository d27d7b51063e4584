/*
 * Declares a contract for driving an android.hardware.Camera through setup, running and release,
 * with access to the underlying Camera.
 */
package util.lockscreen;

import android.hardware.Camera;

/**
 * Abstracts camera control.
 */
public interface CameraController {
	public void configure();
	public void start();
	public void stop();
	public Camera getCamera();
	public boolean isRunning();
	public void release();
}
