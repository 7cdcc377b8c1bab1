/*
 * Keeps the game's textures in static fields and loads them from the app's assets. Both loaders
 * first call reloadTextures on the engine's current GL, which reloads only those listed textures
 * that already exist, and then decode their own asset files into new Texture objects. loadTextures
 * fills the five fj frames and three number images. loadTableTextures fills the card, table and
 * number images that PlayerSeat and other scenes draw.
 */
package com.torvatra.doudizhu;

import android.graphics.BitmapFactory;

import javax.microedition.khronos.opengles.GL10;

import jjx.game2d.GameEngine;
import jjx.game2d.Texture;

/**
 * 资源加载
 */
public final class Textures {
	public static Texture paiyAltImage;
	public static Texture cardBgImage;
	/**
	 * Back image drawn once per hidden card of seat 0; tableBgImage3 serves seat 1.
	 */
	public static Texture tableBgImage;
	public static Texture tableBgImage3;
	public static Texture panelImage;
	public static Texture fjFrames;
	public static Texture[] fjArray;
	public static Texture paiyImage;
	public static Texture shuzi4Image;
	public static Texture shuzi3Image;
	public static Texture shuzi6Image;
	public static Texture shuzi8Image;
	public static Texture shuzi22Image;
	public static Texture shuzi34Image;
	public static Texture shuzi99Image;
	public static Texture numbers;

	public static Texture chipImage2;
	public static Texture lightImage2;
	public static Texture lightImage;

	public static Texture hudImage2;
	public static Texture chipImage;

	public static Texture hudImage;

	public static Texture lobbyImage;
	public static Texture lobbyImage2;
	public static Texture lobbyImage3;

	/**
	 * 加载资源
	 */
	public static void loadTextures() {
		// Reloading runs before the new textures are assigned, so it acts on textures from an
		// earlier load; on the first call every field is null and nothing is reloaded.
		reloadTextures(GameEngine.getInstance().getGL());

		try {
			// Assets are decoded in order. If one throws, the catch prints it; the fields after it
			// keep their previous values, while those already assigned keep the new ones.
			fjArray = new Texture[5];
			fjArray[0] = new Texture(BitmapFactory.decodeStream(GameEngine.getInstance().getActivity().getAssets().open("fj1.png")));
			fjArray[1] = new Texture(BitmapFactory.decodeStream(GameEngine.getInstance().getActivity().getAssets().open("fj2.png")));
			fjArray[2] = new Texture(BitmapFactory.decodeStream(GameEngine.getInstance().getActivity().getAssets().open("fj3.png")));
			fjArray[3] = new Texture(BitmapFactory.decodeStream(GameEngine.getInstance().getActivity().getAssets().open("fj4.png")));
			fjArray[4] = new Texture(BitmapFactory.decodeStream(GameEngine.getInstance().getActivity().getAssets().open("fj5.png")));

			shuzi6Image = new Texture(
					BitmapFactory.decodeStream(GameEngine.getInstance().getActivity().getAssets().open("shuzi6.png")));
			shuzi22Image = new Texture(
					BitmapFactory.decodeStream(GameEngine.getInstance().getActivity().getAssets().open("shuzi22.png")));
			shuzi99Image = new Texture(
					BitmapFactory.decodeStream(GameEngine.getInstance().getActivity().getAssets().open("shuzi99.png")));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Each non-null texture is reloaded on the given GL, and null fields, including unset fjArray
	 * entries, are skipped. tableBgImage, tableBgImage3, numbers and the shuzi textures other than
	 * shuzi3Image get fresh objects from the loaders rather than a reload.
	 */
	private static void reloadTextures(GL10 gl) {
		if (lightImage2 != null) {
			lightImage2.reload(gl);
		}

		if (lightImage != null) {
			lightImage.reload(gl);
		}

		if (shuzi3Image != null) {
			shuzi3Image.reload(gl);
		}

		if (chipImage2 != null) {
			chipImage2.reload(gl);
		}

		if (chipImage != null) {
			chipImage.reload(gl);
		}

		if (hudImage != null) {
			hudImage.reload(gl);
		}
		if (hudImage2 != null) {
			hudImage2.reload(gl);
		}

		if (fjFrames != null) {
			fjFrames.reload(gl);
		}
		if (paiyImage != null) {
			paiyImage.reload(gl);
		}
		if (paiyAltImage != null) {
			paiyAltImage.reload(gl);
		}
		if (cardBgImage != null) {
			cardBgImage.reload(gl);
		}
		if (panelImage != null) {
			panelImage.reload(gl);
		}
		if (lobbyImage != null) {
			lobbyImage.reload(gl);
		}
		if (lobbyImage2 != null) {
			lobbyImage2.reload(gl);
		}
		if (lobbyImage3 != null) {
			lobbyImage3.reload(gl);
		}
		// fjArray is reloaded here before loadTextures replaces it with a new array.
		if (Textures.fjArray != null) {
			for (int i = 0; i < Textures.fjArray.length; i++) {
				if (Textures.fjArray[i] != null) {
					Textures.fjArray[i].reload(gl);
				}
			}
		}
	}

	/**
	 * 加载牌桌资源
	 */
	public static void loadTableTextures() {
		// This also replaces shuzi6Image and shuzi99Image, which loadTextures sets too, so
		// whichever loader ran last provides them.
		reloadTextures(GameEngine.getInstance().getGL());
		try {
			paiyAltImage = new Texture(BitmapFactory.decodeStream(GameEngine.getInstance().getActivity().getAssets().open("paiy.png")));
			shuzi4Image = new Texture(BitmapFactory.decodeStream(GameEngine.getInstance().getActivity().getAssets().open("shuzi4.png")));
			shuzi3Image = new Texture(BitmapFactory.decodeStream(GameEngine.getInstance().getActivity().getAssets().open("shuzi3.png")));
			shuzi6Image = new Texture(BitmapFactory.decodeStream(GameEngine.getInstance().getActivity().getAssets().open("shuzi6.png")));

			cardBgImage = new Texture(BitmapFactory.decodeStream(GameEngine.getInstance().getActivity().getAssets().open("cardbg1.png")));
			shuzi8Image = new Texture(BitmapFactory.decodeStream(GameEngine.getInstance().getActivity().getAssets().open("shuzi8.png")));

			tableBgImage = new Texture(BitmapFactory.decodeStream(GameEngine.getInstance().getActivity().getAssets().open("zhuomianp.png")));
			tableBgImage3 = new Texture(
					BitmapFactory.decodeStream(GameEngine.getInstance().getActivity().getAssets().open("zhuomianp3.png")));
			shuzi34Image = new Texture(
					BitmapFactory.decodeStream(GameEngine.getInstance().getActivity().getAssets().open("shuzi34.png")));
			shuzi99Image = new Texture(
					BitmapFactory.decodeStream(GameEngine.getInstance().getActivity().getAssets().open("shuzi99.png")));
			numbers = new Texture(
					BitmapFactory.decodeStream(GameEngine.getInstance().getActivity().getAssets().open("shuzishu.png")));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
