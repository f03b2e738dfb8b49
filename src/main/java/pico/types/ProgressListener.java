package pico.types;

import java.util.EventListener;

/**
 * EventListener is a marker interface and adds no methods.
 */
public interface ProgressListener extends EventListener 
{

	/**
	 * called when the progress of an operation changes
	 * @param progress current progress of the operation
	 * @param total total value of the operation
	 */
	public boolean progressUpdate(int progress, int total);
}
