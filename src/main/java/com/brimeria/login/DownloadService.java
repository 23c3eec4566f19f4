/*
 * Rebuilds the local bank and branch tables from the portal's bankData reply, off the main thread,
 * as an IntentService. onHandleIntent only wraps syncBanks, and other callers can pass their own
 * HttpClient to syncBanks. syncBanks drops and recreates both tables, posts once, inserts each
 * bank and then its branches linked by the bank's local row id, and finally appends a sync time
 * row.
 */
package com.brimeria.login;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Downloads the bank and branch lists into register.sqlite when the device comes back online, as
 * the login's first sync does.
 */
public class DownloadService extends IntentService {

	private static final String SAMPLE_DB_NAME = "register.sqlite";

	public DownloadService() {
		super("DownloadService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		try {
			// A new DefaultHttpClient per intent, so this request carries no cookies from an
			// earlier session.
			syncBanks(this, new DefaultHttpClient());
		} catch (Exception e) {
			// Any failure, network or database, is logged and the intent ends.
			Log.v("AAPKADAAN", "Bank sync failed: " + e.toString());
		}
	}

	/** Replaces bankdetails and branchdetails with the portal's bankData and notes the time in banksync. */
	static void syncBanks(Context context, HttpClient httpclient) throws IOException {
		HttpPost httppost;
		HttpResponse response;
		HttpEntity entity;
		String responseBody;
		JSONArray dataArray;
		SQLiteDatabase sampleDB = context.openOrCreateDatabase(SAMPLE_DB_NAME, SQLiteDatabase.OPEN_READWRITE, null);
		// Both tables are emptied before the request is made, so if the post throws they stay
		// empty until the next sync.
		sampleDB.execSQL("drop table bankdetails");
		sampleDB.execSQL("drop table branchdetails");

		sampleDB
				.execSQL("CREATE TABLE IF NOT EXISTS bankdetails (id INTEGER PRIMARY KEY AUTOINCREMENT,pkid INTEGER,bankname TEXT);");

		sampleDB
				.execSQL("CREATE TABLE IF NOT EXISTS branchdetails (id INTEGER PRIMARY KEY AUTOINCREMENT,pkid INTEGER,branch TEXT);");

		httppost = new HttpPost(CommonUtilities.URL + "bankData");

		response = httpclient.execute(httppost);
		entity = response.getEntity();
		responseBody = EntityUtils.toString(entity);
		try
		{
			JSONObject o = new JSONObject(responseBody.toString());
			dataArray = o.getJSONArray("data");
			for (int i = 0; i < dataArray.length(); i++)
			{
				JSONObject bank = dataArray.getJSONObject(i);
				String bankName = bank.getString("name");
				// bank_id arrives as a string and is parsed. A non-numeric value ends the loop in
				// the catch below, keeping the banks already inserted and skipping the sync time
				// row.
				int bankId = Integer.parseInt(bank.getString("bank_id"));
				ContentValues cv = new ContentValues();
				cv.put("bankname", bankName);
				cv.put("pkid", bankId);
				sampleDB.insert("bankdetails", null, cv);
				// last_insert_rowid() gives the id of the bankdetails row just inserted. The query
				// returns a single row, so the loop reads it once.
				Cursor cc = sampleDB.rawQuery("select last_insert_rowid()", null);
				int lastinsertedid = 0;
				if (cc != null && cc.moveToFirst())
				{
					do
					{
						lastinsertedid = cc.getInt(0);
					}
					while (cc.moveToNext());
				}
				// Branches are read only when count is positive, so a bank with count 0 is stored
				// without branches.
				if (bank.getInt("count") > 0)
				{
					JSONArray branches = bank.getJSONArray("branches");
					for (int j = 0; j < branches.length(); j++)
					{
						ContentValues cv_one = new ContentValues();
						// Stores the bank's local row id, not the portal's bank_id. Because the
						// table was just recreated, ids start again from 1, so the third bank's
						// branches get pkid 3 whatever its bank_id is.
						cv_one.put("pkid", lastinsertedid);
						cv_one.put("branch", branches.getString(j));
						sampleDB.insert("branchdetails", null, cv_one);
					}
				}
			}
			// Month/day/year with a 24-hour clock. banksync is not created in this method, so this
			// insert relies on that table already existing.
			DateFormat df = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
			Date today = Calendar.getInstance().getTime();
			// Time formatting
			String reportDate = df.format(today);
			ContentValues banksync = new ContentValues();
			banksync.put("synctime", reportDate);
			sampleDB.insert("banksync", null, banksync);
			sampleDB.close();
		}
		catch (Exception exx)
		{
		}
	}
}
