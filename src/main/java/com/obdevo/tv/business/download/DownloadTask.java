/*
 * Wraps one Aria entity and derives every display value from it on each call. State comes through
 * DownloadState.fromAria, sizes and speed through the platform Formatter, and progress and
 * remaining time from byte counts. It holds nothing but the entity, so its values follow whatever
 * the entity holds.
 */
package com.obdevo.tv.business.download;

import android.text.format.Formatter;

import com.arialyy.aria.core.download.DownloadEntity;
import com.obdevo.tv.GlobalApplication;

import java.io.File;

/**
 * One download as the catalog and the download screen read it, over an Aria entity.
 */
public class DownloadTask {

	private final DownloadEntity entity;

	public DownloadTask(DownloadEntity entity) {
		this.entity = entity;
	}

	public long getId() {
		return entity.getId();
	}

	public String getUrl() {
		return entity.getUrl();
	}

	public String getPath() {
		return entity.getFilePath();
	}

	public String getName() {
		return new File(entity.getFilePath()).getName();
	}

	public DownloadState getState() {
		return DownloadState.fromAria(entity.getState());
	}

	/** Progress 0..100. */
	public int getProgress() {
		long size = entity.getFileSize();
		// A finished task always reads 100, and an unknown size of 0 gives 0 instead of dividing
		// by zero. Multiplying before dividing keeps precision: 250 of 1000 bytes gives 25.
		return getState() == DownloadState.Success ? 100
				: size > 0 ? (int) (entity.getCurrentProgress() * 100 / size) : 0;
	}

	public String getSpeed() {
		return Formatter.formatFileSize(GlobalApplication.context, entity.getSpeed()) + "/s";
	}

	public String getSize() {
		return Formatter.formatFileSize(GlobalApplication.context, entity.getFileSize());
	}

	/** Remaining time as m:ss (h:mm:ss past an hour), or --:-- while no speed is known. */
	public String getRemainingTime() {
		long speed = entity.getSpeed();
		long left = entity.getFileSize() - entity.getCurrentProgress();
		if (speed <= 0 || left < 0) {
			return "--:--";
		}
		// Rounds up, so a partial second shows as a whole one. 1001 bytes left at 500 bytes/s
		// gives 3 s, shown as 0:03; 3725 s shows as 1:02:05.
		long s = (left + speed - 1) / speed;
		return s >= 3600 ? String.format("%d:%02d:%02d", s / 3600, s / 60 % 60, s % 60)
				: String.format("%d:%02d", s / 60, s % 60);
	}
}
