/*
 * Plain data holder of public search settings fields, with no behavior of its own.
 */
package com.braretro.jokey.dto;

public class CommitSearchResponse {
    public String Type;
    public String Method;
    public String PlaceHolder;
    public int FullSearch;
    public int Company;
    public int Project;

}
