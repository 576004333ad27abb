/*
 * Linear congruential generator modulo 139968, scaled into a range; the shared instance is seeded
 * from the clock and used by Bubble.
 */
package com.fenvalix.space_bubble;

public class PseudoRandom {
  public static final PseudoRandom shared = new PseudoRandom(System.currentTimeMillis());
  
  private long seed = 42;
  
  public PseudoRandom(long seed) {
    this.seed = seed;
  }
  
  private long nextStep(long range) {
    seed = (seed * 3877 + 29573) % 139968;
    return (range * seed) / 139968;
  }
  
  public short nextShort(int range) {
    return (short) (nextStep(range) & 0xFFFF);
  }
}
