/*
 * Converts one folio entry between JSON and public fields: fromJson reads the feed or the stored
 * library, and toJson writes the stored form back. Both go through the same yyyy-MM-dd UTC date
 * format, so a date written by toJson parses back to the same day.
 */
package com.mirelix.French.model.vo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A folio's properties as the library feed (and the persisted library) gives them. A field left
 * null means "unchanged" to Folio.updateWith; an empty string clears a text property.
 */
public class FolioDescriptor
{
	public String id;
	public String productId;
	public String title;
	public String folioNumber;
	public Date date;
	/**
	 * Boxed rather than boolean, so an absent flag stays null and leaves the folio's value as it
	 * was.
	 */
	public Boolean isFree;
	public String price;
	public String entitlementType;
	public Boolean isStage;
	public String previewUrl;
	public String contentUrl;
	public String subscriberId;
	public String subscriberType;

	/** Reads one folio of the feed; "id" is required, absent fields stay null. */
	public static FolioDescriptor fromJson(JSONObject json) throws JSONException
	{
		FolioDescriptor descriptor = new FolioDescriptor();
		// getString throws JSONException when "id" is missing, so one entry without an id fails
		// the whole read of the feed or the stored library.
		descriptor.id = json.getString("id");
		descriptor.productId = optString(json, "productId");
		descriptor.title = optString(json, "title");
		descriptor.folioNumber = optString(json, "folioNumber");
		String date = optString(json, "date");
		// An empty date string is skipped rather than parsed, so the date stays null, meaning
		// unchanged.
		if (date != null && date.length() > 0)
		{
			try
			{
				descriptor.date = dateFormat().parse(date);
			}
			catch (ParseException e)
			{
				throw new JSONException("Folio " + descriptor.id + ": date is not yyyy-MM-dd: " + date);
			}
		}
		descriptor.isFree = json.has("isFree") ? json.getBoolean("isFree") : null;
		descriptor.price = optString(json, "price");
		descriptor.entitlementType = optString(json, "entitlementType");
		descriptor.isStage = json.has("isStage") ? json.getBoolean("isStage") : null;
		descriptor.previewUrl = optString(json, "previewUrl");
		descriptor.contentUrl = optString(json, "contentUrl");
		descriptor.subscriberId = optString(json, "subscriberId");
		descriptor.subscriberType = optString(json, "subscriberType");
		return descriptor;
	}

	/** The same fields fromJson reads; null fields are left out. */
	public JSONObject toJson() throws JSONException
	{
		JSONObject json = new JSONObject();
		json.put("id", id);
		json.putOpt("productId", productId);
		json.putOpt("title", title);
		json.putOpt("folioNumber", folioNumber);
		json.putOpt("date", date == null ? null : dateFormat().format(date));
		json.putOpt("isFree", isFree);
		json.putOpt("price", price);
		json.putOpt("entitlementType", entitlementType);
		json.putOpt("isStage", isStage);
		json.putOpt("previewUrl", previewUrl);
		json.putOpt("contentUrl", contentUrl);
		json.putOpt("subscriberId", subscriberId);
		json.putOpt("subscriberType", subscriberType);
		return json;
	}

	private static String optString(JSONObject json, String key) throws JSONException
	{
		// isNull is true both for a missing key and for an explicit JSON null, so either one reads
		// as null.
		return json.isNull(key) ? null : json.getString(key);
	}

	/** Dates are days, in UTC. */
	private static SimpleDateFormat dateFormat()
	{
		// A new format is built on each call because SimpleDateFormat keeps state between calls.
		// UTC keeps the day fixed: 2014-03-01 parses to midnight UTC and formats back to
		// 2014-03-01 whatever the device's zone.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format;
	}
}
