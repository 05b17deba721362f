/*
 * Each enum constant holds a GLSL expression that createFilter pastes into one fragment shader
 * template, so each filter is built from text at run time. The template defines c as the current
 * pixel and at(dx, dy) as a sample offset in texture coordinates. It clamps the effect to 0..1,
 * mixes it over the original by intensity and keeps the alpha. FilterAdjuster later writes that
 * same uniform.
 */
package com.melvitor;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

/**
 * The photo effects. Each effect is one line of the table: the colour that its fragment shader
 * computes from the pixel c (and the texture around it), which the shader mixes over the photo by
 * the "intensity" uniform.
 */
public class StyleEntry {

	/**
	 * Passes position and texture coordinate straight through; the attribute and varying names
	 * must match what GPUImage feeds in and what the fragment template reads.
	 */
	static final String VERTEX_SHADER = "attribute vec4 position;\n"
			+ "attribute vec4 inputTextureCoordinate;\n"
			+ "varying vec2 textureCoordinate;\n"
			+ "void main()\n"
			+ "{\n"
			+ "    gl_Position = position;\n"
			+ "    textureCoordinate = inputTextureCoordinate.xy;\n"
			+ "}";

	public enum FilterType {
		NONE("c.rgb"),
		/**
		 * Samples closer to the centre across the width, so the middle 80% of the width fills the
		 * frame: x of 0 reads 0.1 and x of 1 reads 0.9.
		 */
		STRECHT("texture2D(inputImageTexture, 0.5 + (textureCoordinate - 0.5) * vec2(0.8, 1.0)).rgb"),
		/**
		 * Averages the pixel with four neighbours 0.004 away, a light blur.
		 */
		OIL1("(c.rgb + at(0.004, 0.0) + at(-0.004, 0.0) + at(0.0, 0.004) + at(0.0, -0.004)) / 5.0"),
		/**
		 * Cuts colour to 6 levels and blackens pixels whose left and right neighbours differ by
		 * more than 0.2, drawing dark edges; the later CARTOON constants use fewer levels and
		 * lower edge limits.
		 */
		CARTOON1("floor(c.rgb * 6.0) / 6.0 * step(length(at(0.002, 0.0) - at(-0.002, 0.0)), 0.2)"),
		CARTOON2("floor(c.rgb * 5.0) / 5.0 * step(length(at(0.002, 0.0) - at(-0.002, 0.0)), 0.15)"),
		CARTOON3("floor(c.rgb * 4.0) / 4.0 * step(length(at(0.002, 0.0) - at(-0.002, 0.0)), 0.1)"),
		CARTOON4("floor(c.rgb * 3.0) / 3.0 * step(length(at(0.002, 0.0) - at(-0.002, 0.0)), 0.05)"),
		/**
		 * Worked numbers: 0.7 becomes 0.9, and 0.2 becomes -0.1, which the clamp turns into 0.
		 */
		CONTRAST("(c.rgb - 0.5) * 2.0 + 0.5"),
		BRIGHTNESS("c.rgb + 0.3"),
		EXPOSURE("c.rgb * 2.0"),
		GRAYSCALE("vec3(dot(c.rgb, vec3(0.2125, 0.7154, 0.0721)))"),
		/**
		 * Rotates the channels: red takes green, green takes blue and blue takes red.
		 */
		HUE("c.gbr"),
		I_1977("mix(c.rgb, vec3(0.95, 0.4, 0.6), 0.15) + 0.05"),
		I_AMARO("mix(c.rgb, vec3(0.55, 0.75, 0.85), 0.2) * 1.1"),
		I_BRANNAN("mix(c.rgb, vec3(0.7, 0.65, 0.45), 0.3)"),
		I_INKWELL("vec3(smoothstep(0.1, 0.9, dot(c.rgb, vec3(0.3, 0.59, 0.11))))"),
		I_LORDKELVIN("c.rgb * vec3(1.2, 1.0, 0.7)"),
		I_RISE("mix(c.rgb, vec3(1.0, 0.85, 0.6), 0.2) + 0.05"),
		I_SIERRA("mix(c.rgb, vec3(0.8, 0.7, 0.6), 0.25)"),
		I_VALENCIA("c.rgb * vec3(1.08, 0.99, 0.87) + 0.04"),
		LOOKUP_AMATORKA("smoothstep(0.0, 1.0, c.rgb) * vec3(1.05, 1.0, 0.9)"),
		MONOCHROME("vec3(dot(c.rgb, vec3(0.2125, 0.7154, 0.0721))) * vec3(0.6, 0.45, 0.3) * 1.6"),
		/**
		 * Snaps coordinates to a 40 by 40 grid of blocks: 0.123 gives floor(4.92) / 40 = 0.1.
		 */
		PIXELATION("texture2D(inputImageTexture, floor(textureCoordinate * 40.0) / 40.0).rgb"),
		/**
		 * A value of 0.6 gives floor(2.4) / 4 = 0.5.
		 */
		POSTERIZE("floor(c.rgb * 4.0) / 4.0"),
		/**
		 * A mix factor of 2 pushes each colour away from its grey value, twice as far as before.
		 */
		SATURATION("mix(vec3(dot(c.rgb, vec3(0.2125, 0.7154, 0.0721))), c.rgb, 2.0)"),
		SEPIA("vec3(dot(c.rgb, vec3(0.393, 0.769, 0.189)), dot(c.rgb, vec3(0.349, 0.686, 0.168)), dot(c.rgb, vec3(0.272, 0.534, 0.131)))"),
		SHARPEN("c.rgb * 5.0 - at(0.002, 0.0) - at(-0.002, 0.0) - at(0.0, 0.002) - at(0.0, -0.002)"),
		SOBEL_EDGE_DETECTION("vec3(length(at(0.002, 0.0) - at(-0.002, 0.0)) + length(at(0.0, 0.002) - at(0.0, -0.002)))"),
		/**
		 * An S curve: 0.25 becomes 0.15625, while 0.5 stays 0.5.
		 */
		TONE_CURVE("c.rgb * c.rgb * (3.0 - 2.0 * c.rgb)"),
		VIGNETTE("c.rgb * smoothstep(0.8, 0.2, distance(textureCoordinate, vec2(0.5)))"),
		WHITE_BALANCE("c.rgb * vec3(1.1, 1.0, 0.85)"),
		BLEND_ADD("c.rgb + vec3(0.2, 0.1, 0.0)"),
		BLEND_ALPHA("mix(c.rgb, vec3(0.1, 0.3, 0.6), 0.5)"),
		BLEND_COLOR("vec3(dot(c.rgb, vec3(0.3, 0.59, 0.11))) * vec3(1.0, 0.6, 0.8)"),
		/**
		 * Divides by 0.6, 0.7 and 0.8 per channel, which brightens; max keeps the divisor from
		 * nearing zero.
		 */
		BLEND_COLOR_DODGE("c.rgb / max(vec3(1.0) - vec3(0.4, 0.3, 0.2), 0.01)"),
		/**
		 * A hash of the coordinate chooses, pixel by pixel, either the photo or the fixed colour.
		 */
		BLEND_DISSOLVE("mix(c.rgb, vec3(0.9, 0.8, 0.7), step(0.5, fract(sin(dot(textureCoordinate, vec2(12.9898, 78.233))) * 43758.5453)))");

		/**
		 * A vec3 GLSL expression for the effect colour.
		 */
		final String color;

		FilterType(String color) {
			this.color = color;
		}
	}

	/** A filter whose fragment shader does the effect. */
	public static GPUImageFilter createFilter(Context context, FilterType type) {
		// The text is built on every call, so each filter gets its own program. The constant's
		// expression sits inside clamp, so it has to be a vec3 that uses only c, at,
		// textureCoordinate and inputImageTexture.
		String fragmentShader = "varying highp vec2 textureCoordinate;\n"
				+ "uniform sampler2D inputImageTexture;\n"
				+ "uniform lowp float intensity;\n"
				+ "lowp vec3 at(highp float dx, highp float dy)\n"
				+ "{\n"
				+ "    return texture2D(inputImageTexture, textureCoordinate + vec2(dx, dy)).rgb;\n"
				+ "}\n"
				+ "void main()\n"
				+ "{\n"
				+ "    lowp vec4 c = texture2D(inputImageTexture, textureCoordinate);\n"
				+ "    gl_FragColor = vec4(mix(c.rgb, clamp(" + type.color + ", 0.0, 1.0), intensity), c.a);\n"
				+ "}";
		GPUImageFilter filter = new GPUImageFilter(VERTEX_SHADER, fragmentShader);
		// Starts at full strength.
		filter.setFloat("intensity", 1f);
		return filter;
	}

	/** Sets the strength of a filter's effect, 0 to 100 being none to full. */
	public static class FilterAdjuster {
		private final GPUImageFilter filter;

		public FilterAdjuster(GPUImageFilter filter) {
			this.filter = filter;
		}

		public void setIntensity(int percentage) {
			// 50 gives 0.5, halfway between the photo and the effect; values outside 0 to 100 are
			// not clamped here.
			filter.setFloat("intensity", percentage / 100f);
		}
	}
}
