/*
 * Decodes the bytes as UTF-8 into a JsonResponse for the handler, returning false if building it
 * throws.
 */
package unnamed;

public class ResponseParser {
   public static boolean parseResponse(byte[] data, JsonResponseHandler matcher) {
      JsonResponse json;
      try {
         json = new JsonResponse(new String(data, "UTF-8"));
      } catch (Exception e) {
         e.printStackTrace();
         return false;
      }

      return matcher.handleJson(json);
   }
}
