package com.valsatia.hockeyapp.rink;

/**
 * A single key of a magnet list: from its time until its end time the magnetic actor follows the
 * target actor's path. The target is named by id in the saved play and bound to the actor once
 * every actor is loaded.
 */
public class MagnetKey {

	public float time;
	/**
	 * Starts at the key's own time; the next recorded key moves it on.
	 */
	public float endTime;
	/**
	 * Neighbours in time order; they are null at the list ends.
	 */
	public MagnetKey next = null;
	public MagnetKey prev = null;

	/**
	 * Kept for saving. The target reference itself is bound later through bindTarget.
	 */
	private String targetId;
	private ActorPanel target;

	public MagnetKey(float time_in) {
		time = time_in;
		endTime = time_in;
	}

	public float getEndTime() {
		return endTime;
	}

	public void setEndTime(float endTime) {
		this.endTime = endTime;
	}

	public String getTargetId() {
		return targetId;
	}

	public void setTargetId(String targetId) {
		this.targetId = targetId;
	}

	public ActorPanel getTarget() {
		return target;
	}

	/**
	 * Called once every actor is loaded; until then getTarget returns null and only targetId names
	 * the target.
	 */
	public void bindTarget(ActorPanel target) {
		this.target = target;
	}
}
