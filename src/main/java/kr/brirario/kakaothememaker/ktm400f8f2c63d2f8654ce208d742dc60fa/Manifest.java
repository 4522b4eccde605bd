/*
 * Exposes one permission name as a string constant nested in a permission class.
 */
package kr.brirario.kakaothememaker.ktm400f8f2c63d2f8654ce208d742dc60fa;

public final class Manifest {
  public static final class permission {
    /**
     * A compile-time constant, so referencing classes inline its value when compiled.
     */
    public static final String ktm400f8f2c63d2f8654ce208d742dc60fa="com.kakao.talk.theme.V1.kr.mave.kakaothememaker.ktm400f8f2c63d2f8654ce208d742dc60fa";
  }
}
