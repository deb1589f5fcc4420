/*
 * Stand-in for the wheel widget library the app was written against, written from the app's
 * calls (SetPeakFlowScreen, SetTemplateScreen and the layouts that declare the wheel).
 */
package wheel.widget;

/**
 * Hears the current item of a wheel change.
 */
public interface OnWheelChangedListener {

	void onChanged(WheelView wheel, int oldValue, int newValue);
}
