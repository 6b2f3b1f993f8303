package com.solviren.android.scene;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.IntBuffer;

/**
 * TextureLoader is a class for creating a texture from an android resource file.
 * 
 */
public class TextureLoader {
	
	private static final String LOG_TAG = "mq.scene.TextureLoader";
	
	/**
	 * glGetError returns one error flag and clears it.
	 */
	private static void checkError(String pTag) {
		int error;
		/*
		 *  clean up the error stack
		 *  In many cases this call is used just to reset out single threaded
		 *  opengl stack of errors.
		 *  Mainly useful for initialization at the moment
		 */
		error = GLES20.glGetError();
		if (error != GLES20.GL_NO_ERROR) {
			String msg = "GL Error " + error + ": " + pTag;
		}
	}
	
	public static LoadedTexture loadFromBitmap(Bitmap bitmap, boolean mipmap, int minFilter, int magFilter, int sWrap, int tWrap) {
		int textureId;
		
		int textureIds[] = new int[1];
	
		GLES20.glGenTextures(1, textureIds, 0);
		
		textureId = textureIds[0];
		if (textureId != 0) {
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureIds[0]);
			
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, minFilter);
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, magFilter);

			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, sWrap);
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, tWrap);

			// load texture pixels into memory
			int width = bitmap.getWidth();
			int height = bitmap.getHeight();
			// Only bitmaps with alpha and at most 512 * 512 = 262,144 pixels (1 MiB of ints) are
			// converted by hand. All others take the GLUtils path.
			if (bitmap.hasAlpha() && width * height <= 512 * 512) {
				int abgrPixels[] = new int[width * height];
				// getPixels returns colours as ARGB ints.
				bitmap.getPixels(abgrPixels, 0, width, 0, 0, width, height);
				// Swap the red and blue channels.

				for (int i = 0; i < abgrPixels.length; ++i) {
					int p = abgrPixels[i];
					int r = (p >> 16) & 0xff;
					int b = p & 0xff;
					// Swapping red and blue gives 0xAABBGGRR, whose bytes in little-endian memory
					// read R, G, B, A. Example: 0x80FF0000 becomes 0x800000FF.
					abgrPixels[i] = (r | (p & 0xff00ff00) | (b << 16));
				}

				GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, 
						width, height, 0, GLES20.GL_RGBA,
						GLES20.GL_UNSIGNED_BYTE, IntBuffer.wrap(abgrPixels)
					);
			}
			else {
				GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
			}
			
			if (mipmap) {
				// Mipmaps are generated from level 0, so this must follow the upload.
				GLES20.glGenerateMipmap(GLES20.GL_TEXTURE_2D);
			}
			
			checkError("loadFromBitmap");
		}
		
		// hasAlpha is read here, before callers recycle the bitmap.
		return new LoadedTexture(textureIds[0], bitmap.hasAlpha());
	}

	public static LoadedTexture loadFromInputStream(InputStream inputStream, boolean mipmap, int minFilter, int magFilter, int sWrap, int tWrap) {
		Bitmap bmp = BitmapFactory.decodeStream(inputStream);
		try {
			// The stream is closed once decoded, and any close failure is ignored.
			inputStream.close();
		} catch (Exception e) {
		}

		if (bmp == null) {
			return new LoadedTexture();
		}

		LoadedTexture texture = loadFromBitmap(bmp, mipmap, minFilter, magFilter, sWrap, tWrap);
		// GL holds its own copy after the upload, so the bitmap's pixel memory can be released
		// now.
		bmp.recycle();
		
		return texture;
	}

	public static LoadedTexture loadFromResource(Context context, int resource, boolean mipmap, int minFilter, int magFilter, int sWrap, int tWrap) {
		final BitmapFactory.Options options = new BitmapFactory.Options();
		// Turning off density scaling keeps the texture at the image file's pixel size.
		options.inScaled = false;
				
		Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), resource, options);

		LoadedTexture texture;
		if (bmp != null) {
			texture = loadFromBitmap(bmp, mipmap, minFilter, magFilter, sWrap, tWrap);
			bmp.recycle();
		}
		else {
			// An undecodable resource yields an invalid texture with id -1.
			texture = new LoadedTexture();
		}

		return texture;
	}

	/**
	 * From the given URL, download an image and convert it to a GL texture.
	 * 
	 * @param url the URL of the image
	 * @param mipmap determines if a mipmap is generated
	 * @param minFilter the minification filter
	 * @param magFilter the magnification filter
	 * @param sWrap the wrap mode for the s coordinate
	 * @param tWrap the wrap mode for the t coordinate
	 * 
	 * @return the loaded texture, or an invalid texture if the URL could not be read
	 */
	public static LoadedTexture loadFromUrl(String url, boolean mipmap, int minFilter, int magFilter, int sWrap, int tWrap) {
		Bitmap bmp;
		
		try {
	        URL u = new URL(url);
	        try {
	        	InputStream is = (InputStream) u.getContent();
	        		        	
	        	try {
	        		bmp = BitmapFactory.decodeStream(is);
	        	} finally {
	        		try {
	        			is.close();
	        		} catch (IOException e) {
	        		}
	        	}
	        	if (bmp == null) {
	        		return new LoadedTexture();
	        	}
	        	
	        	LoadedTexture texture = loadFromBitmap(bmp, mipmap, minFilter, magFilter, sWrap, tWrap);
				bmp.recycle();
	        	return texture;
			} catch (IOException e) {
			}
		} catch (MalformedURLException e) {
		}
					
		// A malformed URL or a read failure ends here with an invalid texture.
		return new LoadedTexture();
	}
	
	public static final class LoadedTexture {
		public final int id;
		public final boolean alpha;
		public final boolean valid;

		public LoadedTexture() {
			this.id = -1;
			this.alpha = false;
			this.valid = false;
		}

		public LoadedTexture(int id, boolean alpha) {
			this.id = id;
			this.alpha = alpha;
			// Any id >= 0 counts as valid; only the no-argument constructor's -1 is invalid.
			this.valid = (id >= 0);
		}
		
		@Override
		public final boolean equals(Object obj) {
			if (this == obj) {
				return true;
			}
			if (obj == null) {
				return false;
			}
			if (getClass() != obj.getClass()) {
				return false;
			}
			LoadedTexture other = (LoadedTexture)obj;
			if (alpha != other.alpha) {
				return false;
			}
			if (id != other.id) {
				return false;
			}
			if (valid != other.valid) {
				return false;
			}
			return true;
		}

		@Override
		public final int hashCode() {
			final int prime = 31;
			int result = 1;
			// 1231 and 1237 are the values Boolean.hashCode uses for true and false.
			result = prime * result + (alpha ? 1231 : 1237);
			result = prime * result + id;
			result = prime * result + (valid ? 1231 : 1237);
			return result;
		}

	}

}
