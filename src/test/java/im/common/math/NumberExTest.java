/*
 * Tests NumberEx.add: two shorts must add to a short, and mixing int with long must throw
 * ProgramError.
 */
package im.common.math;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import im.common.ProgramError;

import org.junit.Test;

public class NumberExTest {

  @Test
  public void addsNumbersOfOneTypeInThatType() {
    assertEquals((short) 3, NumberEx.add((short) 1, (short) 2));
    assertThrows(ProgramError.class, () -> NumberEx.add(1, 2L));
  }

}
