/*
 * Works out screen sizes and sizes for UI elements from the default display's metrics, cached in
 * static fields. Initialize stores the shorter pixel side in screenHeight and the longer one in
 * screenWidth, whatever the current orientation. GetScreenHeight and GetScreenWidth map these back
 * to the current orientation. Each Get...Size method picks a percentage from the device density
 * bucket and applies it to the shorter side. Every public getter fills the cache on first use, so
 * callers need no set-up call.
 */
package com.sellero.ashtachamma;

import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

public class DynamicUIHandler {
	
	/**
	 * Shared by all callers and filled only by Initialize; zero until the first getter runs, and
	 * not refreshed later.
	 */
	public static int screenHeight, screenWidth;
	public static float screenDpi, screenDensity;
	
	/**
	 * Comparing both sides makes the cached values independent of orientation: 1920x1080 and
	 * 1080x1920 both give screenHeight 1080 and screenWidth 1920. screenDpi is set here but none
	 * of this class's getters read it.
	 */
	private static final void Initialize(Context context){
		DisplayMetrics metrics = new DisplayMetrics();
		Display display = getWindowManager(context).getDefaultDisplay();
		display.getMetrics(metrics);
		screenHeight = metrics.heightPixels > metrics.widthPixels ? metrics.widthPixels : metrics.heightPixels;
		screenWidth = metrics.heightPixels > metrics.widthPixels ? metrics.heightPixels : metrics.widthPixels;
		screenDpi = metrics.xdpi;
		screenDensity = metrics.density;
	}
	
	public static int GetScreenHeight(Context context){
		// All three values are checked, so a zero size or density triggers a new read of the
		// display metrics.
		if(screenDensity <= 0.0f || screenHeight <= 0 || screenWidth <= 0){
			Initialize(context);
		}
		// In landscape the height is the shorter side; otherwise the longer side is returned. With
		// a 1080x1920 cache, portrait gives 1920 and landscape gives 1080.
		if(context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
			return screenHeight;
		}
		else{
			return screenWidth;
		}
	}
	
	public static int GetScreenWidth(Context context){
		if(screenDensity <= 0.0f || screenHeight <= 0 || screenWidth <= 0){
			Initialize(context);
		}
		// Mirror of GetScreenHeight: the longer side in landscape, the shorter side otherwise.
		if(context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
			return screenWidth;
		}
		else{
			return screenHeight;
		}
	}
	
	private static WindowManager getWindowManager(Context context){
		return (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
	}
	
	public static final float GetDefaultTextSize(Context context){
		// The sizing getters below check only the density before initializing, so they rely on
		// Initialize setting the density and sizes together.
		if(screenDensity <= 0.0f){
			Initialize(context);
		}
		
		float percent = 2.0f;
		
		// The buckets are tested in ascending order, so each density falls into the first range
		// whose upper bound it does not exceed. For density 2.0 and screenHeight 1080 the percent
		// is 1.6, giving 17.28.
		if(screenDensity <= 0.75f){ 
			percent = 4.8f;
		}
		else if(screenDensity <= 1.0f){ 
			percent = 3.8f;
		}
		else if(screenDensity <= 1.4f){ 
			percent = 2.8f;
		}
		else if(screenDensity <= 1.5f){ 
			percent = 3.0f;
		}
		else if(screenDensity <= 2.0f){
			percent = 1.6f;
		}
		else if(screenDensity <= 3.0f){
			percent = 1.6f;
		}
		else if(screenDensity <= 4.0f){
			percent = 1.2f;
		}
		else{ 
			percent = 2.0f;
		}
		// The base is the shorter side, so the result does not change with orientation.
		return (percent/100.0f) * screenHeight;
	}
	
	public static final float GetPagerDotSize(Context context){
		if(screenDensity <= 0.0f){
			Initialize(context);
		}
		
		float percent = 2.0f;
		
		if(screenDensity <= 0.75f){ 
			percent = 5.0f;
		}
		else if(screenDensity <= 1.0f){ 
			percent = 4.0f;
		}
		else if(screenDensity <= 1.4f){ 
			percent = 3.0f;
		}
		else if(screenDensity <= 1.5f){ 
			percent = 3.2f;
		}
		else if(screenDensity <= 2.0f){
			percent = 2.0f;
		}
		else if(screenDensity <= 3.0f){
			percent = 1.8f;
		}
		else if(screenDensity <= 4.0f){
			percent = 2.0f;
		}
		
		return (percent/100.0f) * screenHeight;
	}
	
	public static final int GetFooterButtonPadding(Context context){
		if(screenDensity <= 0.0f){
			Initialize(context);
		}
		
		float percent = 0.75f;
		if(screenDensity <= 0.75f){
			percent = 3.0f;
		}
		else if(screenDensity <= 1.0f){
			percent = 2.0f;
		}
		else if(screenDensity <= 1.4f){
			percent = 1.0f;
		}
		else if(screenDensity <= 1.5f){
			percent = 1.0f;
		}
		else if(screenDensity <= 2.0f){
			percent = 1.5f;
		}
		else if(screenDensity <= 3.0f){
			percent = 1.0f;
		}
		else if(screenDensity <= 4.0f){
			percent = 0.5f;
		}
		// The int cast truncates: density 3.0 with screenHeight 1080 gives 1 percent, which is
		// 10.8 and returns 10. Densities above 4.0 keep the 0.75 percent default.
		return (int) ((percent/100.0f) * screenHeight);
	}
	
	public static final int GetFooterButtonSize(Context context){
		if(screenDensity <= 0.0f){
			Initialize(context);
		}
		
		float percent = 10.0f;
		if(screenDensity <= 0.75f){
			percent = 10.0f;
		}
		else if(screenDensity <= 1.0f){
			percent = 10.0f;
		}
		else if(screenDensity <= 1.4f){
			percent = 9.0f;
		}
		else if(screenDensity <= 1.5f){
			percent = 10.0f;
		}
		else if(screenDensity <= 2.0f){
			percent = 8.0f;
		}
		else if(screenDensity <= 3.0f){
			percent = 12.0f;
		}
		else if(screenDensity <= 4.0f){
			percent = 12.0f;
		}
		return (int) ((percent/100.0f) * screenHeight);
	}
	
	/**
	 * Uses the same percentages as GetFooterButtonSize for every density bucket.
	 */
	public static final int GetHeaderImageSize(Context context){
		if(screenDensity <= 0.0f){
			Initialize(context);
		}
		
		float percent = 10.0f;
		if(screenDensity <= 0.75f){
			percent = 10.0f;
		}
		else if(screenDensity <= 1.0f){
			percent = 10.0f;
		}
		else if(screenDensity <= 1.4f){
			percent = 9.0f;
		}
		else if(screenDensity <= 1.5f){
			percent = 10.0f;
		}
		else if(screenDensity <= 2.0f){
			percent = 8.0f;
		}
		else if(screenDensity <= 3.0f){
			percent = 12.0f;
		}
		else if(screenDensity <= 4.0f){
			percent = 12.0f;
		}
		return (int) ((percent/100.0f) * screenHeight);
	}
	
	public static final int GetHomeMenuButtonSize(Context context){
		if(screenDensity <= 0.0f){
			Initialize(context);
		}
		
		float percent = 10.0f;
		if(screenDensity <= 0.75f){
			percent = 28.0f;
		}
		else if(screenDensity <= 1.0f){
			percent = 28.0f;
		}
		else if(screenDensity <= 1.4f){
			percent = 30.0f;
		}
		else if(screenDensity <= 1.5f){
			percent = 28.0f;
		}
		else if(screenDensity <= 2.0f){
			percent = 25.0f;
		}
		else if(screenDensity <= 3.0f){
			percent = 33.0f;
		}
		else if(screenDensity <= 4.0f){
			percent = 55.0f;
		}
		// At density 4.0 or below this size is a quarter to over half of the shorter side;
		// densities above 4.0 fall back to 10 percent.
		return (int) ((percent/100.0f) * screenHeight);
	}
	
	public static final int GetHomeMenuButtonIconSize(Context context){
		if(screenDensity <= 0.0f){
			Initialize(context);
		}
		
		float percent = 50.0f;
		if(screenDensity <= 0.75f){
			percent = 25.0f;
		}
		else if(screenDensity <= 1.0f){
			percent = 25.0f;
		}
		else if(screenDensity <= 1.4f){
			percent = 50.0f;
		}
		else if(screenDensity <= 1.5f){
			percent = 50.0f;
		}
		else if(screenDensity <= 2.0f){
			percent = 50.0f;
		}
		else if(screenDensity <= 3.0f){
			percent = 55.0f;
		}
		else if(screenDensity <= 4.0f){
			percent = 55.0f;
		}
		else{
			percent = 10.0f;
		}
		
		return (int) ((percent/100.0f) * screenHeight);
	}
	
	public static final int GetHomeMenuButtonLandscapeIconSize(Context context){
		if(screenDensity <= 0.0f){
			Initialize(context);
		}
		
		float percent = 50.0f;
		if(screenDensity <= 0.75f){
			percent = 25.0f;
		}
		else if(screenDensity <= 1.0f){
			percent = 25.0f;
		}
		else if(screenDensity <= 1.4f){
			percent = 40.0f;
		}
		else if(screenDensity <= 1.5f){
			percent = 27.0f;
		}
		else if(screenDensity <= 2.0f){
			percent = 50.0f;
		}
		else if(screenDensity <= 3.0f){
			percent = 32.0f;
		}
		else if(screenDensity <= 4.0f){
			percent = 45.0f;
		}
		else{
			percent = 10.0f;
		}
		
		return (int) ((percent/100.0f) * screenHeight);
	}
	
	public static final int GetSplashScreenLogo1Size(Context context){
		if(screenDensity <= 0.0f){
			Initialize(context);
		}
		
		float percent = 50.0f;
		if(screenDensity <= 0.75f){
			percent = 25.0f;
		}
		else if(screenDensity <= 1.0f){
			percent = 25.0f;
		}
		else if(screenDensity <= 1.4f){
			percent = 25.0f;
		}
		else if(screenDensity <= 1.5f){
			percent = 50.0f;
		}
		else if(screenDensity <= 2.0f){
			percent = 35.0f;
		}
		else if(screenDensity <= 3.0f){
			percent = 55.0f;
		}
		else if(screenDensity <= 4.0f){
			percent = 50.0f;
		}
		else{
			percent = 10.0f;
		}
		
		return (int) ((percent/100.0f) * screenHeight);
	}
	
	public static final int GetSplashScreenLogo2Size(Context context){
		if(screenDensity <= 0.0f){
			Initialize(context);
		}
		
		float percent = 50.0f;
		if(screenDensity <= 0.75f){
			percent = 10.0f;
		}
		else if(screenDensity <= 1.0f){
			percent = 10.0f;
		}
		else if(screenDensity <= 1.4f){
			percent = 9.0f;
		}
		else if(screenDensity <= 1.5f){
			percent = 10.0f;
		}
		else if(screenDensity <= 2.0f){
			percent = 8.0f;
		}
		else if(screenDensity <= 3.0f){
			percent = 12.0f;
		}
		else if(screenDensity <= 4.0f){
			percent = 12.0f;
		}
		else{
			percent = 10.0f;
		}
		
		return (int) ((percent/100.0f) * screenHeight);
	}
	
	/**
	 * The result is true only in landscape and only when the current screen height is not larger
	 * than the icon size times a density-based factor.
	 */
	public static boolean HomeScreenHaveSingleLandscapeRow(Context context){
		
		// This call also fills the cache, so the density checks below see initialized values.
		int standardButtonSize = GetHomeMenuButtonIconSize(context);
		float button_per_screen = 1.9f;
		
		if(screenDensity <= 0.75f){
			button_per_screen = 1.9f;
		}
		else if(screenDensity <= 1.0f){
			button_per_screen = 1.9f;
		}
		else if(screenDensity <= 1.4f){
			button_per_screen = 2.0f;
		}
		else if(screenDensity <= 1.5f){
			button_per_screen = 2.1f;
		}
		else if(screenDensity <= 2.0f){
			button_per_screen = 1.9f;
		}
		else if(screenDensity <= 3.0f){
			button_per_screen = 1.9f;
		}
		else if(screenDensity <= 4.0f){
			button_per_screen = 1.9f;
		}
		
		boolean result = true;
		// With density 2.0 and screenHeight 1080 the icon size is 540 and the limit 540 * 1.9 =
		// 1026. In landscape the height is 1080, which is greater, so the result is false.
		if(GetScreenHeight(context) > (standardButtonSize * button_per_screen)){
			result = false;
		}
		
		return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE && result;
	}
}
