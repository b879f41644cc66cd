package app.api;

import com.example.myapplication.api.response.ApiInfo;

import java.util.List;

import typeinfo.GenericType;

public final class ApiInfoListType extends GenericType<List<? extends ApiInfo>> {
}
