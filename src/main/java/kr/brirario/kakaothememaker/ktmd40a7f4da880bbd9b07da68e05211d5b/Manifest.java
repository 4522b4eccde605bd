/*
 * Holds one permission name as a compile-time string constant, grouped under a nested permission
 * class.
 */
package kr.brirario.kakaothememaker.ktmd40a7f4da880bbd9b07da68e05211d5b;

public final class Manifest {
    public static final class permission {
        public static final String ktmd40a7f4da880bbd9b07da68e05211d5b="com.kakao.talk.theme.V1.kr.mave.kakaothememaker.ktmd40a7f4da880bbd9b07da68e05211d5b";
    }
}
