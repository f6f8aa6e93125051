/*
 * Loads a POS image stored as a blob in the main database, decodes it into a bitmap and wraps it
 * in a drawable tied to the given resources; it returns null when no blob comes back.
 */
package com.solroren.sw.general.pos.db;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.solroren.dbProviders.MainDbProvider;

public class DbPosImages
{

	public static Drawable getPosImage(Resources resources, int posId)
	{
		BitmapDrawable drawable = null;
		String qry = "SELECT POS_Image FROM tblPOSImages WHERE POS_ID=?";
		byte[] image = MainDbProvider.queryForBlob(qry, posId);
		if(image != null){
			Bitmap bitmap = BitmapFactory.decodeByteArray(image, 0, image.length);
			drawable = new BitmapDrawable(resources, bitmap);
		}
		return drawable;
	}

}
