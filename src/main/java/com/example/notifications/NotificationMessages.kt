/*
 * Holds the fixed pool of reminder texts the worker draws from. Each notification shows one entry
 * picked at random, as both its short text and its expanded text.
 */
package com.example.notifications

object NotificationMessages {
    /**
     * The list must stay non-empty, since the worker calls random() on it and that throws on an
     * empty list. With 15 entries, each pick has a 1 in 15 chance, so the same text can appear on
     * consecutive days.
     */
    val dailyMessages: List<String> = listOf(
        "Que tal marcar aquela consulta para hoje? Cuide da sua saúde!",
        "Precisando consultar? Consulte nossa rede credenciada pelo app e encontre a clínica ideal.",
        "Que tal fazer um check-up da sua saúde hoje? A prevenção é o melhor caminho.",
        "Sua saúde não pode esperar! Veja nossa rede de clínicas parceiras no app.",
        "Dica do dia: beber água, alimentar-se bem e manter seus exames em dia!",
        "Previna-se hoje. Agende seus exames de rotina e durma tranquilo(a).",
        "Já conferiu nossos novos parceiros de saúde? Dê uma olhada no menu!",
        "Cuidar de você é o nosso plano principal. Marque uma consulta hoje mesmo.",
        "Sinta-se bem, viva bem! Use seu Cartão Convênio para manter a saúde em dia.",
        "Não deixe sua saúde para amanhã. Faça a diferença hoje e agende uma consulta.",
        "A prevenção é o melhor remédio de todos. Veja as clínicas mais próximas de você.",
        "Aproveite os descontos do seu Cartão Convênio para ter mais qualidade de vida.",
        "Você sabia? Consultas regulares evitam problemas sérios no futuro. Agende a sua!",
        "Sua saúde mental e física merecem atenção especial. Acesse nossa rede de atendimento.",
        "Seu bem-estar está a apenas um clique de distância. Conte sempre conosco!"
    )
}
