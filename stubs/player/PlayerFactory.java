// Stand-in for the outside `player` media library, which cannot be had. See PlayerControl.
package player;

public class PlayerFactory {

	private PlayerFactory() {
	}

	/** A new player with no file open. */
	public static PlayerControl createMPEG4Player() {
		return new PlayerControl();
	}
}
