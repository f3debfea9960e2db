/*
 * Holds one animation's frame values as a byte array, read by the decoders.
 */
package effect;

public class Animation {

	public byte[] frame;

	public Animation(byte[] frame) {
		this.frame = frame;
	}
}
