/*
 * Reads a whole text file into one String by joining its lines with no separators. It returns null
 * only when the path does not exist. Otherwise it returns whatever was read, even if reading
 * stopped partway.
 */
package com.evtalio.ziru.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

public class FileUtils {
	public static String readFileToString(String localUrl){
		String content = null;
        File file = new File(localUrl);
        if(file.exists()){
        	BufferedReader reader = null;
            StringBuilder sb = new StringBuilder();
            try {
                // FileReader decodes with the platform default charset.
                reader = new BufferedReader(new FileReader(file));
                // readLine strips line terminators and they are not re-added, so a file holding
                // "a\nb" returns "ab".
                String str = reader.readLine();
                while(str != null){
                	sb.append(str);
                	str = reader.readLine();
                }
            } catch (Exception e) {
            	
            } finally {
            	if(reader != null){
            		try {
						reader.close();
					} catch (IOException e) {
						// The fixed text goes in as the tag and the exception message as the log
						// text, and it appears only while AppLogger.enabled is true.
						AppLogger.logError("[BRK] close stream error", e.getMessage());
					}
            	}
            	// Set in finally, so a failed read still returns the lines gathered before the
            	// failure, possibly "".
            	content = sb.toString();
			}
        }
        return content;
	}
}
