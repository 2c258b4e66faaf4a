/*
 * Three-way result of comparing two TimeSpan values, as returned by TimeSpan.ComparTimeSpanFirst.
 */
package com.braretro.rest;

public enum  ComparTimeSpan{
	FirstElementBigger , Equal, SecondElementBigger
}
