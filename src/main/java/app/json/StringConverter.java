/*
 * Retrofit converter that returns every response body as a String, whatever type was requested, by
 * reading the body line by line.
 */
package app.json;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;

import retrofit.converter.ConversionException;
import retrofit.converter.Converter;
import retrofit.mime.TypedInput;
import retrofit.mime.TypedOutput;

public class StringConverter implements Converter {

    /**
     * Appends the system line separator after every line, the last one included, so "a\r\nb"
     * becomes a, separator, b, separator; an empty stream gives an empty string.
     */
    public static String readStream(InputStream is) throws IOException {
        BufferedReader bufferedReader = new BufferedReader(
                new InputStreamReader(is)
        );

        String line;

        StringBuilder stringBuilder = new StringBuilder();
        String ls = System.getProperty("line.separator");

        while ((line = bufferedReader.readLine()) != null) {
            stringBuilder.append(line);
            stringBuilder.append(ls);
        }

        return stringBuilder.toString();

    }

    @Override
    public Object fromBody(TypedInput body, Type type) throws ConversionException {
        String string = null;
        try {
            string = readStream(body.in());
        } catch (IOException e) {
            // A read failure becomes a ConversionException, which Retrofit reports as a conversion
            // error.
            throw new ConversionException(e);
        }
        return string;
    }

    @Override
    public TypedOutput toBody(Object o) {
        return null;
    }

}
