/*
 * Client lists grouped by change kind: updated, inserted and deleted.
 */
package com.braretro.dto;

import java.util.List;

public class BmbyActionsClientResponse
{
    public List<BmbyClient> update;
    public List<BmbyClient> insert;
    public List<BmbyClient> delete;
}
