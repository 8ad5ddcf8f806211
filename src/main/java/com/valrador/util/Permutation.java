/*
 * Counts distinct orderings of a list of strings by swapping them into every permutation in place
 * and recording each concatenation once, so ["1","1","2"] gives 3, not 6. The static fields shared
 * by all calls are reset by each permute call.
 */
package com.valrador.util;

import java.util.ArrayList;

public class Permutation {
    private static ArrayList<String> permutationNumberArray = new ArrayList<String>();
    private static int              permutationNumber       = 0;

    // Returns the number of distinct orderings of the given strings, judged by their concatenation.
    public static int permute(ArrayList<String> stringArrayList) {
        permutationNumberArray.clear();
        permutationNumber = 0;
        permuteHelper(stringArrayList, 0);
        return permutationNumber;
    }

    private static void permuteHelper(ArrayList<String> stringArrayList, int index) {
        // The last position needs no swapping; an empty list also lands here and counts as 1.
        if (index >= stringArrayList.size() - 1) {
            String currentPermutationNumber = "";
            for (int i = 0; i < stringArrayList.size(); i++) {
                currentPermutationNumber += stringArrayList.get(i);
            }
            if (!permutationNumberArray.contains(currentPermutationNumber)) {
                permutationNumberArray.add(currentPermutationNumber);
                permutationNumber++;
            }
            return;
        }

        for (int i = index; i < stringArrayList.size(); i++) {
            String t = stringArrayList.get(index);
            stringArrayList.set(index, stringArrayList.get(i));
            stringArrayList.set(i, t);
            permuteHelper(stringArrayList, index + 1);
            // Swapping back restores the order before the next iteration, so no ordering is
            // skipped and the caller's list ends unchanged.
            t = stringArrayList.get(index);
            stringArrayList.set(index, stringArrayList.get(i));
            stringArrayList.set(i, t);
        }
    }
}
