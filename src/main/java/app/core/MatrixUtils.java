package app.core;

public class MatrixUtils {

	/**
	 * Builds a row-major 4x4 scale and translate matrix that maps, per axis,
	 * the points matrix[0..2] and matrix[4..6] onto matrixDev[0..2] and
	 * matrixDev[4..6].
	 */
	public static float[] computeScaleTranslate(float[] matrixDev, float[] matrix) {

		// For each axis, scale = (dev0 - dev4) / (m0 - m4) and translate = dev4 - m4 * scale. For
		// example, m0=0, m4=10, dev0=100, dev4=0 gives scale -10 and translate 100. Equal source
		// coordinates on an axis divide by zero.
		float[] ret = {

				(matrixDev[0] - matrixDev[4]) / (matrix[0] - matrix[4]), 0, 0,

				matrixDev[4] - matrix[4] * ((matrixDev[0] - matrixDev[4])
						/ (matrix[0] - matrix[4])),

				0, (matrixDev[1] - matrixDev[5]) / (matrix[1] - matrix[5]), 0,

				matrixDev[5] - matrix[5] * ((matrixDev[1] - matrixDev[5])
						/ (matrix[1] - matrix[5])),

				0, 0, (matrixDev[2] - matrixDev[6]) / (matrix[2] - matrix[6]),

				matrixDev[6] - matrix[6] * ((matrixDev[2] - matrixDev[6])
						/ (matrix[2] - matrix[6])),

				0, 0, 0, 1

		};

		return ret;
	}

	/** Multiplies a row-major square matrix by a vector of at most 4 components. */
	public static float[] multiplyMatrixVector(float[] matrix, float[] vector) {
		// matrix needs vector.length squared entries. The result is always length 4, with unused
		// slots left at zero.
		float[] res = { 0, 0, 0, 0 };

		for (int i = 0; i < vector.length; i++)
			for (int j = 0; j < vector.length; j++)
				res[i] += matrix[i * vector.length + j] * vector[j];

		return res;
	}

}
