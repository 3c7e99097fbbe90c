package com.dalvetia.dalvetia.model;

/**
 * 所有Model基类
 * 
 */
public class BaseModle {

}
