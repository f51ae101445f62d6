package com.evtalio.ziru.common;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;

public class ContactsHelper {

    /**
     * Columns fetched from the icc/adn query. readContactFromIcc reads column index 1, which is
     * NUMBER in this order, so reordering the array changes what it reads.
     */
    private static final String[] PROJECTION = new String[]{
            ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
            ContactsContract.CommonDataKinds.Phone.NUMBER,
            ContactsContract.CommonDataKinds.Phone._ID
    };

    // Returns {name, number} of the contact picked in the result intent, or null
    public static String[] getContactFromIntent(Context ctx, Intent data) {
        String contacts[] = null;
        if (data != null) {
            Uri uri = data.getData();
            if (uri != null) {
                try {
                    ContentResolver cr = ctx.getContentResolver();
                    Cursor cursor = cr.query(uri, null, null, null, null);
                    if (cursor != null && cursor.moveToFirst()) {
                        contacts = readContactFromPhone(ctx, cursor);
                        // contacts is a fresh array here because readContactFromPhone always
                        // returns one. An empty index 1 means no number was found, for example
                        // when HAS_PHONE_NUMBER is 0.
                        if (TextUtils.isEmpty(contacts[1])){
                            contacts  = readContactFromIcc(ctx, cursor);
                        }
                    } else {
                        contacts = null;
                    }
                    if (cursor != null) cursor.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return contacts;

    }

    public static String[] readContactFromIcc(Context ctx, Cursor cursor) {

        // Reads HAS_PHONE_NUMBER and DISPLAY_NAME from the same picker row as
        // readContactFromPhone; only the source of the number differs.
        int hasPhone = cursor.getInt(cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
        String[] info = new String[2];
        //display_name 这个字段
        String name = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
        if (!TextUtils.isEmpty(name)){
            info[0] = name;
        }

        if (hasPhone > 0) {
            // The row's sourceid is concatenated into the selection text and matched against _id
            // in the icc/adn table.
            String id = cursor.getString(cursor.getColumnIndex("sourceid"));
            Cursor ic = ctx.getContentResolver().query(Uri.parse("content://icc/adn"), PROJECTION, "_id = " + id, null, null);
            if (ic != null && ic.moveToFirst()) {
                // Each row with a nonempty number overwrites info[1], so the last such row wins.
                // For example, rows "555 0100" then "" leave "5550100".
                while (!ic.isAfterLast()) {
                    String numbr = ic.getString(1);
                    if (!TextUtils.isEmpty(numbr)) {
                        info[1] = numbr.replace(" ", "");
                    }
                    ic.moveToNext();
                }
                if (!ic.isClosed()) ic.close();
            }
        }
        return info;
    }

    public static String[] readContactFromPhone(Context ctx, Cursor cursor) {

        int hasPhone = cursor.getInt(cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
        String[] info = new String[2];
        //display_name 这个字段
        String name = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
        if (!TextUtils.isEmpty(name)){
            info[0] = name;
        }

        if (hasPhone > 0) {
            // The picker row's CONTACT_ID, passed as a bound argument, selects every Phone data
            // row belonging to that contact.
            String id = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID));
            //根据 id 值查询联系人下得所有电话号码
            Cursor phones = ctx.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{id}, null);
            if (phones != null && phones.moveToFirst()) {
                while (!phones.isAfterLast()) {
                    String numbr = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                    if (!TextUtils.isEmpty(numbr)) {
                        // Spaces and dashes are stripped, so "555-0100" becomes "5550100". A later
                        // nonempty number replaces an earlier one.
                        numbr = numbr.replace(" ", "").replace("-", "");
                        info[1] = numbr;
                    }
                    phones.moveToNext();
                }
                if (!phones.isClosed()) phones.close();
            }
        }
        return info;
    }

}
