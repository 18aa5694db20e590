/*
 * Keeps two separate collections of VideoPreviewEntity. One is an ordered list of active previews,
 * searched by screen, device and channel, or video token. The other is a map of already-shown
 * videos keyed by name, which checkVideoConfId can clear when no entry belongs to a given
 * conference. No method is synchronized. The list lookups return the first match in insertion
 * order; the map lookups follow HashMap iteration order.
 */
package com.mivibex.common;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class VideoPreviewManager {

	private List<VideoPreviewEntity> mPreviewEntities;
	private HashMap<String, VideoPreviewEntity> alreadyShowVideoMap;

	public VideoPreviewManager() {
		mPreviewEntities = new ArrayList<VideoPreviewEntity>();
		alreadyShowVideoMap = new HashMap<>();
	}

	public void addVideoPreview(VideoPreviewEntity previewEntity){
		mPreviewEntities.add(previewEntity);
	}

	public void removeVideoPreview(VideoPreviewEntity previewEntity){
		// VideoPreviewEntity does not override equals, so this removes the first list entry that
		// is the same object.
		mPreviewEntities.remove(previewEntity);
	}

	public void clear(){
		// Empties only the preview list; alreadyShowVideoMap keeps its entries.
		mPreviewEntities.clear();
	}

	public VideoPreviewEntity getFirstVideoPreview(){
		if (mPreviewEntities.size()>0){
			return mPreviewEntities.get(0);
		}else
			return null;
	}

	public VideoPreviewEntity getPreviewByScreenID(int screenID){
		for (VideoPreviewEntity videoPreviewEntity : mPreviewEntities) {
			if (videoPreviewEntity.getDisplayScreenID() == screenID){
				return videoPreviewEntity;
			}
		}

		return null;
	}

	/**
	 * True only if a single entry matches the channel and a non-null deviceID, has tokenVoice
	 * greater than 0, and has invite state InviteStateSuccess.
	 */
	public boolean isDisplay(String deviceID, int channel){
		for (VideoPreviewEntity videoPreviewEntity : mPreviewEntities) {
			if (videoPreviewEntity.getDeviceChannel() == channel
					&& videoPreviewEntity.getDeviceID()!=null
					&& videoPreviewEntity.getDeviceID().equals(deviceID)
					&& videoPreviewEntity.getTokenVoice()>0 
					&& videoPreviewEntity.getInviteState()==VideoPreviewEntity.InviteState.InviteStateSuccess){
				return true;
			}
		}

		return false;
	}
	
	/**
	 * Same match as isDisplay except that the invite state is ignored, so an entity still inviting
	 * or already failed can be returned.
	 */
	public VideoPreviewEntity getDisplay(String deviceID, int channel){
		for (VideoPreviewEntity videoPreviewEntity : mPreviewEntities) {
			if (videoPreviewEntity.getDeviceChannel() == channel
					&& videoPreviewEntity.getDeviceID()!=null
					&& videoPreviewEntity.getDeviceID().equals(deviceID)
					&& videoPreviewEntity.getTokenVoice()>0 ){
				return videoPreviewEntity;
			}
		}

		return null;
	}

	public int getSize(){
		return mPreviewEntities.size();
	}

	public VideoPreviewEntity getPreviewEntityForToken(int token){
		// Matches on tokenVideo only. An entity left at the default -1 matches a lookup for -1.
		for (int i=0; i<mPreviewEntities.size(); i++){
			if (mPreviewEntities.get(i).getTokenVideo()==token){
				return mPreviewEntities.get(i);
			}
		}

		return null;
	}

	/**
	 * @return the alreadyShowVideoMap
	 */
	public HashMap<String, VideoPreviewEntity> getAlreadyShowVideoMap() {
		// Returns the live map, so a caller's changes alter the manager's state directly.
		return alreadyShowVideoMap;
	}

	public void removeVideoInfo(String mapName){
		Log.i("ConfStartView", "removeVideoInfo="+mapName);
		alreadyShowVideoMap.remove(mapName);
	}

	public void putVideoInfo(String mapName, VideoPreviewEntity videoPreviewEntity){
		Log.i("ConfStartView", "putVideoInfo="+mapName);
		alreadyShowVideoMap.put(mapName, videoPreviewEntity);
	}

	public void checkVideoConfId(String confId){
		boolean bEquals = false;
		// Every entry reached must have a non-null confId, or equals throws NullPointerException.
		for (VideoPreviewEntity videoPreviewEntity : alreadyShowVideoMap.values()) {
			if (videoPreviewEntity.getConfId().equals(confId)){
				bEquals = true;
				break;
			}
		}

		// If no shown video belongs to confId, the whole map is cleared. An empty map stays empty.
		if (!bEquals) {
			alreadyShowVideoMap.clear();
		}
	}

	public boolean isExistVideoToken(int token){
		boolean bExist = false;
		for (VideoPreviewEntity videoPreviewEntity : alreadyShowVideoMap.values()) {
			if (videoPreviewEntity.getTokenVideo() == token) {
				bExist = true;
				break;
			}
		}
		return bExist;
	}

	public VideoPreviewEntity getEntityByToken(int token){
		VideoPreviewEntity entity = null;
		for (VideoPreviewEntity videoPreviewEntity : alreadyShowVideoMap.values()) {
			if (videoPreviewEntity.getTokenVideo() == token) {
				entity = videoPreviewEntity;
				break;
			}
		}
		return entity;
	}

	public boolean isExistUser(String user){
		boolean exist = false;
		Log.i("ConfStartView", "isExistUser:"+user);
		// The linear scan gives the same result as containsKey(user), but it also logs each key it
		// visits.
		for (String mapName : alreadyShowVideoMap.keySet()) {
			Log.i("ConfStartView", "mapName:"+mapName);
			if (mapName.equals(user)) {
				exist = true;
				break;
			}
		}
		return exist;
	}
}
