/*
 * Wraps the full list of clients in a single field, all.
 */
package com.braretro.dto;

import java.util.List;

public class BmbyClientResponse
{
    public List<BmbyClient> all;
}
