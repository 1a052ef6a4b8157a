package com.obdevo.tv.business.download;

import com.arialyy.aria.core.inf.IEntity;

/**
 * State of one download task as the screens show it.
 */
public enum DownloadState {
	Pending, Running, Paused, Success, Fail;

	/**
	 * Maps an Aria entity state: waiting and preparing are Pending, stopped is Paused, and a
	 * cancelled or unknown-failure state is Fail.
	 */
	public static DownloadState fromAria(int state) {
		switch (state) {
		case IEntity.STATE_RUNNING:
			return Running;
		case IEntity.STATE_OTHER:
		case IEntity.STATE_WAIT:
		case IEntity.STATE_PRE:
		case IEntity.STATE_POST_PRE:
			return Pending;
		case IEntity.STATE_STOP:
			return Paused;
		case IEntity.STATE_COMPLETE:
			return Success;
		default:
			return Fail;
		}
	}
}
