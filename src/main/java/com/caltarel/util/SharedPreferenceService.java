package com.caltarel.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Each id lives in its own preferences file under a fixed key, in private mode (0).
 */
public class SharedPreferenceService
{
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

/**
 * Leaves context null; setContext must be called before any save or clear method.
 */
public SharedPreferenceService()
{
}

public void saveUserId(String userId)
{
  SharedPreferences sp = this.context
    .getSharedPreferences("userIdxml", 0);

  SharedPreferences.Editor ed = sp.edit();
  ed.putString("userId", userId);
  // commit writes synchronously and blocks the calling thread until the file is stored.
  ed.commit();
}

public void clearUserId(String userId)
{
  SharedPreferences sp = this.context
    .getSharedPreferences("userIdxml", 0);

  SharedPreferences.Editor ed = sp.edit();
  ed.remove(userId);
  ed.commit();
}


public void saveLaborParty(String laborPartyId)
{
  SharedPreferences sp = this.context
    .getSharedPreferences("laborPartyIdxml", 0);

  SharedPreferences.Editor ed = sp.edit();
  ed.putString("laborPartyId", laborPartyId);
  ed.commit();
}

public void clearLaborParty(String laborPartyId)
{
  SharedPreferences sp = this.context
    .getSharedPreferences("laborPartyIdxml", 0);

  SharedPreferences.Editor ed = sp.edit();
  ed.remove(laborPartyId);
  ed.commit();
}



public void saveConstructionParty(String constructionPartyId)
{
  SharedPreferences sp = this.context
    .getSharedPreferences("constructionPartyIdxml", 0);

  SharedPreferences.Editor ed = sp.edit();
  ed.putString("constructionPartyId", constructionPartyId);
  ed.commit();
}

public void clearConstructionParty(String constructionPartyId)
{
  SharedPreferences sp = this.context
    .getSharedPreferences("constructionPartyIdxml", 0);

  SharedPreferences.Editor ed = sp.edit();
  ed.remove(constructionPartyId);
  ed.commit();
}

}
