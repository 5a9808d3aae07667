package com.garnonia.hyperion.core.hfjson;

/** A model that has a generated mapper beside it. */
public class MappedModel {
    public String name;
    public boolean byMapper;
}
