// Stand-in for the IndicatorSeekBar library's seek-change listener (obfuscated name).
package b.g.a;

public interface f {
}
