package com.melbezo.vaka.client.api.data;

/**
 * Interface for controlling audio-based expansion modules via a door controller. Door controller 
 * can contain multiple expansion slots and from each of those one can apply the audio functionality.
 */
public interface AudioModule {
	/**
	 * Sets amplify for the audio module on the given slot.
	 * 
	 * @param slot 
	 *		Requested location of module which will be changed. 
	 *
	 * @param isAmplified 
	 *		Should the amplify of the module be enabled in the controller.
	 */
	public void setAmplify(int slot, boolean isAmplified);
	
	/**
	 * Gets amplify for the audio module on the given slot.
	 * 
	 * @param slot 
	 *		Requested location of module from which the amplify will be identified. 
	 *
	 * @return 
	 *		True if amplify is currently used, otherwise false. 
	 */
	public boolean getAmplify(int slot);
}
