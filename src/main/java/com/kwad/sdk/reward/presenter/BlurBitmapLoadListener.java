/*
 * Decodes the loaded image stream itself and swaps in a blurred, mutable copy using a two-pass
 * stack blur. Each row is first blurred into per-channel arrays, then each column of those arrays
 * is blurred back into the pixel buffer. Both passes slide a 101-entry ring of samples with
 * triangular weights, from 51 at the centre down to 1 at distance 50, and update running sums so
 * each output pixel costs constant work. Samples past an edge are clamped to the first or last
 * pixel of the row or column. The result reaches the view only through the bitmap stored in
 * decodedImage.
 */
package com.kwad.sdk.reward.presenter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;

import com.kwad.sdk.core.imageloader.core.decode.DecodedImage;
import com.kwad.sdk.core.imageloader.core.listener.ImageLoadListenerAdapter;

import java.io.InputStream;

/**
 * Replaces the decoded cover image with a stack-blurred copy (radius 50).
 */
final class BlurBitmapLoadListener extends ImageLoadListenerAdapter {
    final RewardMiddleEndCardPresenter presenter;

    BlurBitmapLoadListener(RewardMiddleEndCardPresenter midEndCardPresenter) {
        super();
        presenter = midEndCardPresenter;
    }

    @Override
    public final void onLoadingComplete(String imageUri, View view, DecodedImage decodedImage) {
    }

    @Override
    public final boolean onDecode(String imageUri, InputStream inputStream, DecodedImage decodedImage) {
        Bitmap decoded = BitmapFactory.decodeStream(inputStream);
        // A stream that is not a decodable image gives null; that decode fails.
        if (decoded == null) {
            return false;
        }
        // A mutable copy is needed because setPixels at the end only works on a mutable bitmap.
        Bitmap bitmap = decoded.copy(decoded.getConfig(), true);
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // ARGB ints in row-major order; the alpha byte is carried through to the output unchanged.
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        int widthMax = width - 1;
        int heightMax = height - 1;
        int pixelCount = width * height;
        int[] reds = new int[pixelCount];
        int[] greens = new int[pixelCount];
        int[] blues = new int[pixelCount];
        // Shared by both passes. First it holds each column's clamped entering x; then, for the
        // column pass, each row's entering offset already multiplied by width. That is why it is
        // sized to the larger dimension.
        int[] edgeOffsets = new int[Math.max(width, height)];
        // lookup table dividing a weighted sum by 51 * 51
        int[] divideTable = new int[665856];
        // Size 665856 = 256 * 2601. The weights 51 + 2 * (1 + ... + 50) total 2601, so the largest
        // weighted channel sum, 255 * 2601 = 663255, always falls inside the table and maps to
        // 255.
        for (int index = 0; index < 665856; index++) {
            divideTable[index] = index / 2601;
        }
        // A ring of 101 = 2 * 50 + 1 RGB samples, forming the window around the current pixel.
        int[][] stack = new int[101][3];
        int rowStart = 0;
        int pixelIndex = 0;
        // horizontal pass
        for (int y = 0; y < height; y++) {
            // The in sums hold samples right of centre, which gain weight as the window moves. The
            // out sums hold the centre and the samples left of it, which lose weight. The red,
            // green and blue sums are the current weighted numerators.
            int inRed = 0;
            int inGreen = 0;
            int inBlue = 0;
            int outRed = 0;
            int outGreen = 0;
            int outBlue = 0;
            int redSum = 0;
            int greenSum = 0;
            int blueSum = 0;
            for (int offset = -50; offset <= 50; offset++) {
                // The prefill clamps the source x to 0..widthMax, so a row's first pixel fills the
                // centre and all 50 left slots. pixelIndex equals rowStart at this point.
                int pixel = pixels[Math.min(widthMax, Math.max(offset, 0)) + pixelIndex];
                int[] entry = stack[offset + 50];
                entry[0] = (0xff0000 & pixel) >> 16;
                entry[1] = (0xff00 & pixel) >> 8;
                entry[2] = pixel & 0xff;
                int weight = 51 - Math.abs(offset);
                redSum += entry[0] * weight;
                greenSum += entry[1] * weight;
                blueSum += weight * entry[2];
                if (offset > 0) {
                    inRed += entry[0];
                    inGreen += entry[1];
                    inBlue += entry[2];
                } else {
                    outRed += entry[0];
                    outGreen += entry[1];
                    outBlue += entry[2];
                }
            }
            // Slot 50 is the centre of the ring after the prefill.
            int stackPointer = 50;
            for (int x = 0; x < width; x++) {
                reds[pixelIndex] = divideTable[redSum];
                greens[pixelIndex] = divideTable[greenSum];
                blues[pixelIndex] = divideTable[blueSum];
                // Moving one pixel right lowers every left-side weight by one. Subtracting the out
                // sum here, and adding the in sum below, updates the weighted sum without
                // rescanning the window.
                redSum -= outRed;
                greenSum -= outGreen;
                blueSum -= outBlue;
                // (stackPointer - 50 + 101) % 101 is the slot holding the sample 50 to the left,
                // which is leaving the window; for example, pointer 50 gives slot 0. That slot is
                // reused for the entering sample.
                int[] entry = stack[(stackPointer - 50 + 101) % 101];
                outRed -= entry[0];
                outGreen -= entry[1];
                outBlue -= entry[2];
                if (y == 0) {
                    // Filled only on the first row and reused for every later row. The entering
                    // sample is 51 to the right, clamped at widthMax; for example, width 40 gives
                    // 39 for every x.
                    edgeOffsets[x] = Math.min(x + 50 + 1, widthMax);
                }
                int pixel = pixels[edgeOffsets[x] + rowStart];
                entry[0] = (0xff0000 & pixel) >> 16;
                entry[1] = (0xff00 & pixel) >> 8;
                entry[2] = pixel & 0xff;
                inRed += entry[0];
                inGreen += entry[1];
                inBlue += entry[2];
                redSum += inRed;
                greenSum += inGreen;
                blueSum += inBlue;
                // The slot after the centre becomes the new centre, so its sample moves out of the
                // in sums and into the out sums.
                stackPointer = (stackPointer + 1) % 101;
                entry = stack[stackPointer];
                outRed += entry[0];
                outGreen += entry[1];
                outBlue += entry[2];
                inRed -= entry[0];
                inGreen -= entry[1];
                inBlue -= entry[2];
                pixelIndex++;
            }
            rowStart += width;
        }
        // vertical pass
        for (int x = 0; x < width; x++) {
            int inRed = 0;
            int inGreen = 0;
            int inBlue = 0;
            int outRed = 0;
            int outGreen = 0;
            int outBlue = 0;
            int redSum = 0;
            int greenSum = 0;
            int blueSum = 0;
            // Starts 50 rows above the top. Math.max clamps the top edge, and the heightMax check
            // stops advancing at the last row, clamping the bottom edge. For example, with height
            // 1 every sample comes from row 0.
            int rowOffset = width * -50;
            for (int offset = -50; offset <= 50; offset++) {
                int sourceIndex = Math.max(0, rowOffset) + x;
                int[] entry = stack[offset + 50];
                entry[0] = reds[sourceIndex];
                entry[1] = greens[sourceIndex];
                entry[2] = blues[sourceIndex];
                int weight = 51 - Math.abs(offset);
                redSum += reds[sourceIndex] * weight;
                greenSum += greens[sourceIndex] * weight;
                blueSum += blues[sourceIndex] * weight;
                if (offset > 0) {
                    inRed += entry[0];
                    inGreen += entry[1];
                    inBlue += entry[2];
                } else {
                    outRed += entry[0];
                    outGreen += entry[1];
                    outBlue += entry[2];
                }
                if (offset < heightMax) {
                    rowOffset += width;
                }
            }
            int stackPointer = 50;
            int targetIndex = x;
            for (int y = 0; y < height; y++) {
                // Keeps the pixel's original alpha byte and writes the blurred RGB. Operator
                // precedence makes this alpha | r << 16 | g << 8 | b.
                pixels[targetIndex] = ~0xffffff & pixels[targetIndex] | divideTable[redSum] << 16 | divideTable[greenSum] << 8 | divideTable[blueSum];
                redSum -= outRed;
                greenSum -= outGreen;
                blueSum -= outBlue;
                int[] entry = stack[(stackPointer - 50 + 101) % 101];
                outRed -= entry[0];
                outGreen -= entry[1];
                outBlue -= entry[2];
                if (x == 0) {
                    // Multiplied by width so it is a flat offset to the entering row, clamped to
                    // the last row.
                    edgeOffsets[y] = Math.min(y + 51, heightMax) * width;
                }
                int edgeIndex = edgeOffsets[y] + x;
                entry[0] = reds[edgeIndex];
                entry[1] = greens[edgeIndex];
                entry[2] = blues[edgeIndex];
                inRed += entry[0];
                inGreen += entry[1];
                inBlue += entry[2];
                redSum += inRed;
                greenSum += inGreen;
                blueSum += inBlue;
                stackPointer = (stackPointer + 1) % 101;
                entry = stack[stackPointer];
                outRed += entry[0];
                outGreen += entry[1];
                outBlue += entry[2];
                inRed -= entry[0];
                inGreen -= entry[1];
                inBlue -= entry[2];
                targetIndex += width;
            }
        }
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        // The blurred bitmap replaces whatever the loader would have used for this image.
        decodedImage.bitmap = bitmap;
        return true;
    }
}
