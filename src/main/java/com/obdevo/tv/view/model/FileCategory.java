package com.obdevo.tv.view.model;

/**
 * The parts of the app that the home screen opens. File, Remote and Lan are the volume entries;
 * the others are the category entries.
 */
public enum FileCategory {
	File, Remote, Lan, Video, Audio, Image, Apk, Gpk, Essential, AriaDown, AirDrop, UnInstall, Clean, Setting
}
