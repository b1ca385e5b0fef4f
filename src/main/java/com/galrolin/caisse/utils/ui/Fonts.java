/*
 * Loads typefaces from the app's assets and applies them to TextViews, and builds Spanned text
 * with one substring in bold. Views that are not TextViews are skipped without raising an error.
 */
package com.galrolin.caisse.utils.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.TextView;

public class Fonts {
	
	public final static 
	String HELVETICA_LIGHT = 
			"font/HelveticaNeue_Light.ttf";
			
	public static void fontThemAll(Integer[] textViewsId, String fontPath, Activity activity){
		
		// The typeface is loaded once and reused for every id, and an id that finds no view gives
		// null, which fails the instanceof check.
		Typeface typeface = Typeface.createFromAsset(activity.getAssets(), fontPath);
		
		for(Integer id : textViewsId){
			View view = activity.findViewById(id);
			
			if(view instanceof TextView)
				((TextView) view).setTypeface(typeface);
		}
	}
	
	
	public static Typeface getFont(String fontPath, Context context){
	
		return Typeface.createFromAsset(context.getAssets(), fontPath);
	}
	
	
	public static void setHelveticaLight(View textView, Context context){
		
		// Each call loads the font from assets again.
		Typeface typeface = getFont(HELVETICA_LIGHT,context);
		
			
			if(textView instanceof TextView)
				((TextView) textView).setTypeface(typeface);
		
	}
	
	
	public static Spanned highlightChars(String complete, String highLighted){
		
		if(!complete.contains(highLighted)){
			 return Html.fromHtml(complete);
		}
		
		
		// Only the first occurrence is wrapped: complete "abcd" with "bc" gives start 1, end 2 and
		// the markup "a<b>bc</b>d".
		int start = complete.indexOf(highLighted);
		
		int end = start+highLighted.length()-1;
		
		StringBuilder builder = new StringBuilder();
		
		for(int i = 0; i < complete.length(); i++){
			
			if(i == start){
				builder.append("<b>");
			}

			builder.append(complete.charAt(i));
			
			if(i == end){
				builder.append("</b>");
			}
			
		}
		
		
		
		return  Html.fromHtml(builder.toString());
	}
	
}
