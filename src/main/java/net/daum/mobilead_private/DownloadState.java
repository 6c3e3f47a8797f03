/*
 * Progress steps recorded by AdLoader, from idle through the body and each image kind to finish.
 */
package net.daum.mobilead_private;

public enum DownloadState {
	PROCESS_DOWNLOAD_AD_NONE, PROCESS_DOWNLOAD_AD_BODY, PROCESS_DOWNLOAD_AD_BG, PROCESS_DOWNLOAD_AD_ICON, PROCESS_DOWNLOAD_AD_BANNER, PROCESS_DOWNLOAD_AD_TYPEIMG, PROCESS_DOWNLOAD_AD_FINISH
}
