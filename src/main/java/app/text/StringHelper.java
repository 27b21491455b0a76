/*
 * Concatenates any number of values in order through one StringBuilder; a null part is appended as
 * the text "null".
 */
package app.text;

public class StringHelper {

    // Joins the parts in order, e.g. concat("/a/", "b.zip") gives "/a/b.zip".
    public static String concat(Object... parts) {
        StringBuilder builder = new StringBuilder();
        for (Object part : parts) {
            builder.append(part);
        }
        return builder.toString();
    }
}
