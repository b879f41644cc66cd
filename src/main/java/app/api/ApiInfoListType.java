/*
 * Gson type token for a List of ApiInfo subtypes, used by loadApiInfo.
 */
package app.api;

import com.example.myapplication.api.response.ApiInfo;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public final class ApiInfoListType extends TypeToken<List<? extends ApiInfo>> {
}
