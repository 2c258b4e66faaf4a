/*
 * Single-field data holder carrying a URL to open.
 */
package com.braretro.jokey.dto;

public class OpenNewResponse {
    public String url;
}
