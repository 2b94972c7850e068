package com.caltarel.volleyTool;

/**
 * The same image cache under the name most screens use.
 */
public class BitmapCache extends BitmapLruCache {
}
