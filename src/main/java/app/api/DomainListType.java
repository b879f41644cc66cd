/*
 * Gson type token for ResponseResult, used by ApiClient.fetchDomain to parse replies.
 */
package app.api;

import com.example.myapplication.api.response.ResponseResult;
import com.google.gson.reflect.TypeToken;

public final class DomainListType extends TypeToken<ResponseResult> {
}
