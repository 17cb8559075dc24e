/*
 * Holds a module type and its data as an unparsed Gson tree; ProgramRBOModuleDeserializer fills
 * both.
 */
package com.yunos.tv.entity;

import com.google.gson.JsonElement;

/**
 * One module of a programme's detail page: its type and its raw data.
 */
public class ProgramRBOModule {
    public String type;
    public JsonElement data;
}
