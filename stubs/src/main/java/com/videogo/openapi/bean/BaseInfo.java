// Stand-in for the platform SDK: a request's parameters are the @HttpParam fields of its subclasses.
package com.videogo.openapi.bean;

public class BaseInfo {
}
