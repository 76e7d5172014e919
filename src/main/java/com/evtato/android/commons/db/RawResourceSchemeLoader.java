/*
 * Reads a raw Android resource as text and returns its lines in order, each line used as one
 * schema statement.
 */
package com.evtato.android.commons.db;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collection;

import org.jetbrains.annotations.NotNull;

public class RawResourceSchemeLoader implements SchemeLoader {
    private int resId;

    public RawResourceSchemeLoader(int resId) {
        this.resId = resId;
    }


    @Override
    @NotNull
    public Collection<String> loadStatements(Context context) throws DBException {
        try {
            // Decodes with the platform default charset; every line, blank ones included, becomes
            // one element of the result.
            InputStream inputStream = context.getResources().openRawResource(resId);
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
            Collection<String> result = new ArrayList<String>();

            String line;
            while ((line = reader.readLine()) != null) {
                result.add(line);
            }
            return result;
        } catch (IOException e) {
            // Any read error surfaces as a DBException keeping only the original message, not its
            // cause.
            throw new DBException(e.getMessage());
        }
    }
}
