/*
 * Saves and clears three string ids, each in its own private SharedPreferences file: a save writes
 * the id under a fixed key, and a clear removes whichever key the caller passes from that same
 * file. Every method reads the shared context field, so the context must be given through the
 * one-argument constructor or setContext before any save or clear, or the call throws
 * NullPointerException. All writes use commit, so they finish before the method returns.
 */
package com.caltarel.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Each id lives in its own preferences file under a fixed key, in private mode.
 */
public class SharedPreferenceService
{
/**
 * Used by every save and clear method; stays null after the no-argument constructor until
 * setContext is called.
 */
private Context context;


public Context getContext()
{
  return context;
}

public void setContext(Context context)
{
  this.context = context;
}


public SharedPreferenceService(Context context)
{
  this.context = context;
}

public SharedPreferenceService()
{
}

public void saveUserId(String userId)
{
  SharedPreferences sp = this.context
    .getSharedPreferences("userIdxml", Context.MODE_PRIVATE);

  SharedPreferences.Editor ed = sp.edit();
  ed.putString("userId", userId);
  // commit writes synchronously, so a read right after this call sees the new id.
  ed.commit();
}

/**
 * Removes the caller's key, not the fixed one; only clearUserId("userId") undoes saveUserId.
 */
public void clearUserId(String key)
{
  SharedPreferences sp = this.context
    .getSharedPreferences("userIdxml", Context.MODE_PRIVATE);

  SharedPreferences.Editor ed = sp.edit();
  ed.remove(key);
  ed.commit();
}


public void saveLaborParty(String laborPartyId)
{
  SharedPreferences sp = this.context
    .getSharedPreferences("laborPartyIdxml", Context.MODE_PRIVATE);

  SharedPreferences.Editor ed = sp.edit();
  ed.putString("laborPartyId", laborPartyId);
  ed.commit();
}

public void clearLaborParty(String key)
{
  SharedPreferences sp = this.context
    .getSharedPreferences("laborPartyIdxml", Context.MODE_PRIVATE);

  SharedPreferences.Editor ed = sp.edit();
  ed.remove(key);
  ed.commit();
}



public void saveConstructionParty(String constructionPartyId)
{
  SharedPreferences sp = this.context
    .getSharedPreferences("constructionPartyIdxml", Context.MODE_PRIVATE);

  SharedPreferences.Editor ed = sp.edit();
  ed.putString("constructionPartyId", constructionPartyId);
  ed.commit();
}

public void clearConstructionParty(String key)
{
  SharedPreferences sp = this.context
    .getSharedPreferences("constructionPartyIdxml", Context.MODE_PRIVATE);

  SharedPreferences.Editor ed = sp.edit();
  ed.remove(key);
  ed.commit();
}

}
