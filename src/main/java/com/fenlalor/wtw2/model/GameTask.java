/*
 * Builds the twelve-button letter keyboard for one answer and maps each keyboard character to a
 * button slot. The answer constructor pads the answer with random characters from a single pool
 * and sorts the twelve positions by pool order into buttonPosSort. It then writes the inverse of
 * that order into buttonPos, so the buttons appear in alphabet order. The no-argument constructor
 * leaves keyboard null and gives buttonPos a random permutation instead.
 */
package com.fenlalor.wtw2.model;

import java.util.Random;

public class GameTask {
    private static final String ru = "абвгдеёжзиклмнопрстуфхцшщъыьэюя";
    private static final String us = "abcdefghijklmnopqrstuvwxyz";
    private static final String numb = "0123456789";
    private static final Random rng = new Random();
    public String keyboard = null;
    public String correct_answer;
    public String hint;
    public String name;
    public String image;
    public String image_full;
    public int[] buttonPos = new int[12];
    private int[] buttonPosSort = new int[12];
    private String pool;

    public GameTask() {
        for (int i = 0; i < 12; i++)
            buttonPos[i] = i;
        shufflePosition();
    }

    public GameTask(String answer) {
        correct_answer = answer;
        generateKeyboard();
    }

    public void generateKeyboard() {
        if (keyboard == null) {
            boolean isUs = true;
            boolean isNumber = false;

            // Any answer character found in ru switches to the ru pool, and any digit adds the
            // digits to the pool; a character found in neither string changes nothing.
            for (char c : correct_answer.toCharArray()) {
                if (ru.indexOf(c) > -1)
                    isUs = false;

                if (numb.indexOf(c) > -1)
                    isNumber = true;
            }

            pool = isUs ? us : ru;

            if (isNumber)
                pool = pool + numb;

            keyboard = correct_answer;

            // Pads with random pool characters up to 12; an answer of 12 or more characters gets
            // no filler, and the sort below only uses its first 12 characters.
            while (keyboard.length() < 12) {
                int x = rng.nextInt(pool.length());
                keyboard = keyboard + pool.substring(x, x + 1);
            }

            int n;
            for (n = 0; n < 12; n++)
                buttonPosSort[n] = n;

            int x;
            int temp, cX, cY;
            for (x = 0; x < 11; x++) {
                // Exchange sort of positions by each character's index in pool; a character not in
                // pool has index -1 and sorts ahead of all others.
                cX = pool.indexOf(keyboard.charAt(buttonPosSort[x]));

                for (int y = x + 1; y < 12; y++) {
                    cY = pool.indexOf(keyboard.charAt(buttonPosSort[y]));

                    if (cY < cX) {
                        cX = cY;
                        temp = buttonPosSort[y];
                        buttonPosSort[y] = buttonPosSort[x];
                        buttonPosSort[x] = temp;
                    }
                }
            }
        }

        // Inverts the sorted order. If the first three positions hold pool indices 2, 0, 1 and the
        // rest are higher, buttonPosSort begins 1, 2, 0, so buttonPos[1]=0, buttonPos[2]=1 and
        // buttonPos[0]=2. This runs even when keyboard was already set, which restores the sorted
        // layout.
        for (int n = 0; n < 12; n++)
            buttonPos[buttonPosSort[n]] = n;
    }

    public void shufflePosition() {
        // Makes 100 random swaps of existing entries, so buttonPos stays a permutation; a swap
        // where x equals y does nothing.
        for (int i = 0; i < 100; i++) {
            int x = rng.nextInt(12);
            int y = rng.nextInt(12);

            int temp = buttonPos[x];
            buttonPos[x] = buttonPos[y];
            buttonPos[y] = temp;
        }
    }

    public int getShuffledPosition(int pos) {
        return buttonPos[pos];
    }
}
