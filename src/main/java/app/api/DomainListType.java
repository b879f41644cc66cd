package app.api;

import com.example.myapplication.api.response.ResponseResult;

import typeinfo.GenericType;

public final class DomainListType extends GenericType<ResponseResult> {
}
