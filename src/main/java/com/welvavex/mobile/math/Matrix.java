package com.welvavex.mobile.math;

import java.io.PrintStream;
import java.lang.reflect.Array;

/**
 * This class is a generic matrix class.  Used to multiply coordinates against 
 * for rotation and locating.
 * At this time only a two dimensional rotation matrix is included.
 */
public class Matrix
{
    /*
     * 2D Rotation Matrix:
     * |cos(A), -sin(A)| |x| = |newX|
     * |sin(A),  cos(A)| |y|   |newY|
     * 
     */
    public static double[][] build2DRotationMatrix(double angle)
    {
        // The angle is in degrees. For example, 90 gives roughly [[0, -1], [1, 0]], with the zeros
        // off by rounding (cos gives about 6e-17).
        double[][] rotationMatrix = (double[][]) Array.newInstance(double.class, new int[]{2, 2});
        rotationMatrix[0][0] = Math.cos(Math.toRadians(angle));
        rotationMatrix[0][1] = -Math.sin(Math.toRadians(angle));
        rotationMatrix[1][0] = Math.sin(Math.toRadians(angle));
        rotationMatrix[1][1] = Math.cos(Math.toRadians(angle));
        return rotationMatrix;
    }
    /*
     * Takes a coordinate and converts it into a single-row matrix:
     * |a, b|
     */
    public static double[][] coordinateToMatrix(double a, double b)
    {
        // As a 1x2 row, this can only be the left operand of multiply. multiply(coordinate,
        // rotation) gives [x*cos + y*sin, -x*sin + y*cos], a rotation by -angle, while
        // multiply(rotation, coordinate) throws.
        double[][] coordinateMatrix = new double[1][2];
        coordinateMatrix[0][0] = a;
        coordinateMatrix[0][1] = b;
        return coordinateMatrix;
    }
    /*
     * Retrieves the x coordinate
     */
    public static double getX(double[][] coordinateMatrix)
    {
        return coordinateMatrix[0][0];
    }
    /*
     * Retrieves the y coordinate
     */
    public static double getY(double[][] coordinateMatrix)
    {
        return coordinateMatrix[0][1];
    }

    /**
     * Standard product: an n x m matrix times an m x p matrix gives an n x p result. Only the
     * first row of each operand is used to size and check, and an empty matrixA fails with an
     * index exception.
     */
    public static double[][] multiply(double[][] matrixA, double[][] matrixB)
    {
        double[][] result;
        if ( matrixA[0].length != matrixB.length )
        {
            throw new IllegalArgumentException("Width of A must equal hieght of B");
        }
        result = (double[][]) Array.newInstance(double.class, new int[]{matrixA.length, matrixB[0].length});
        for (int i = 0; i < result.length; i++)
        {
            for (int j = 0; j < result[i].length; j++)
            {
                result[i][j] = 0.0;
                for (int k = 0; k < matrixB.length; k++)
                {
                    result[i][j] += matrixA[i][k] * matrixB[k][j];
                }
            }
        }
        return result;
    }
    
    /**
     * Prints the values of the matrix to the stream passed
     * @param stream the stream that the matrix needs to be printed to
     * @param matrix the matrix to print
     */
    public static void printMatrix( PrintStream stream ,double[][] matrix){
    	// Each row ends with " |" and a newline; an empty row prints nothing.
    	for (int i = 0; i < matrix.length; i++)
    	{
    	    for (int j = 0; j < matrix[i].length; j++)
    	    {
    	        stream.print(" | " + matrix[i][j]);
    	        if (( j + 1 ) == matrix[i].length )
    	        {
    	            stream.println(" |");
    	        }
    	    }
    	}
    }
}
