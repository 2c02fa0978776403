/*
 * Holds one detected user activity as a type code and a confidence value. Its natural order,
 * through the shared CONFIDENCE comparator, puts higher confidence first.
 */
package com.welrivik.samsung.utils;

import java.util.Comparator;

public class DeviceStatus implements Comparable<DeviceStatus> {
	private int userActivityType;
	private int activitConfidence;

	public int getActivitconfidence() {
		return activitConfidence;
	}

	public int getUserActivityType() {
		return userActivityType;
	}

	public DeviceStatus(int _userActivityType, int _activitconfidence) {
		this.userActivityType = _userActivityType;
		this.activitConfidence = _activitconfidence;

	}

	public static class Comparators {
		// orders by descending confidence
		public static Comparator<DeviceStatus> CONFIDENCE = new Comparator<DeviceStatus>() {
			@Override
			public int compare(DeviceStatus o1, DeviceStatus o2) {
				// The result is the second confidence minus the first. For confidences 80 and 30
				// this gives 30 - 80 = -50, so the 80 entry sorts ahead of the 30 entry.
				return o2.getActivitconfidence() - o1.getActivitconfidence();
			}
		};

	}

	@Override
	public int compareTo(DeviceStatus another) {
		// Delegates to the comparator, so sorting a list of these without passing a comparator
		// also gives descending confidence.
		return Comparators.CONFIDENCE.compare(this, another);
	}
}
