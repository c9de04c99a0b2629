/*
 * Cycles through an array of strings with a wrapping index; current returns an empty string until
 * values are set.
 */
package com.zallarix.pushservice.sdk;

public class RotatingStringList {
  private int index;
  private int count;
  private String[] values;

  public RotatingStringList(int start) {
    index = start;
  }

  public int size() {
    return values != null ? values.length: 0;
  }

  public String current() {
    if (count <= 0)
      return "";
    // The modulo keeps a starting index past the end in range: start 5 with 3 values gives the
    // element at 2.
    return values[index % count];
  }

  public void advance() {
    if (count <= 0)
      index = 0;
    else
      index = (index+1) % count;
  }
  
  public void reset(){
	  index = 0;
  }

  public void setValues(String[] values) {
    this.values = values;
    count = values.length;
  }
}
